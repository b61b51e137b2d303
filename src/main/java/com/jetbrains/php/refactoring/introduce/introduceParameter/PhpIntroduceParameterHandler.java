/*
 * Moves a selected expression out of a PHP function or method into a new trailing parameter, and
 * passes that expression at each call site instead. doRefactoring drives the flow. It records
 * which constants and functions the original context resolves, finds parameters that only the
 * extracted expression uses, rewrites each call found by a reference search, and only then edits
 * the declaration itself. Call sites are rewritten while the declaration still has its original
 * parameters, so the removal indices from findParametersToRemove match the old argument positions
 * and, later, the old parameter positions. ImportingVisitor reuses the recorded
 * name-to-declaration maps to add imports inside each newly inserted argument.
 */
package com.jetbrains.php.refactoring.introduce.introduceParameter;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.quickfix.PhpImportConstantQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpImportFunctionQuickFix;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageSearcher;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableHandler;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableSettings;

import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIntroduceParameterHandler extends PhpIntroduceVariableHandler {

  /**
   * Rewrites the call sites in references in iteration order; processUsage handles each one on its
   * own and leaves references that are not calls untouched.
   */
  static void processUsages(Project project,
                            PhpIntroduceContext introduceContext,
                            Collection<PsiReference> references,
                            Map<String, Constant> constantReferenceToDeclaration,
                            Map<String, Function> functionCallToDeclaration,
                            @NotNull Function function,
                            @NotNull IntSet parametersToRemove,
                            @Nullable String argumentName
  ) {
    for (PsiReference reference : references) {
      processUsage(project, introduceContext, reference, constantReferenceToDeclaration, functionCallToDeclaration, function, parametersToRemove, argumentName);
    }
  }

  private static void processUsage(Project project,
                                   PhpIntroduceContext introduceContext,
                                   PsiReference reference,
                                   Map<String, Constant> constantReferenceToDeclaration,
                                   Map<String, Function> functionCallToDeclaration,
                                   @NotNull Function function,
                                   @NotNull IntSet parametersToRemove, @Nullable String argumentName) {
    // The argument text is the source of the extracted expression, read from the declaration
    // before anything there is replaced.
    PsiElement logicalElement = introduceContext.getLogicalElement();
    String parameterText = logicalElement.getText();

    // A callback reference is swapped for its nearest enclosing FunctionReference, whose argument
    // list is then edited; with no such parent the reference stays a callback and falls through
    // below without changes.
    if (reference instanceof PhpCallbackReferenceBase) {
      PsiElement functionReference = PhpPsiUtil.getParentByCondition(reference.getElement(), FunctionReference.INSTANCEOF);
      if (functionReference instanceof PsiReference) {
        reference = (PsiReference)functionReference;
      }
    }

    // Calls without an argument list, or whose expression text does not parse into an argument,
    // are skipped.
    if (reference instanceof FunctionReference fr)  {
      ParameterList frParameterList = fr.getParameterList();
      if (frParameterList == null) {
        return;
      }
      PsiElement newArgument = createArgument(project, parameterText);
      if (newArgument == null) {
        return;
      }
      // The replacer gets the parsed argument and the extracted expression from the declaration;
      // it runs before the argument's text is read for the new list below.
      PhpFunctionCallReferenceReplacer referenceReplacer = new PhpFunctionCallReferenceReplacer(function, fr);
      referenceReplacer.replaceReferences(newArgument, logicalElement);

      // If any existing argument carries a name, the appended argument is named too, because PHP
      // rejects a positional argument after a named one.
      boolean hasNamedArguments = ContainerUtil.exists(frParameterList.getParameters(), argument -> ParameterListImpl.getNameIdentifier(argument) != null);
      // Removal finds arguments by their positions in the original list, so it runs before the new
      // argument is appended.
      frParameterList = removeUnusedArguments(project, parametersToRemove, function, frParameterList, hasNamedArguments);
      int length = frParameterList.getParameters().length;
      String argumentText = (hasNamedArguments && argumentName != null ? (argumentName + ":" + " ") : "") + newArgument.getText();
      // Example: with "1, 2" left after removal and new text "$x * 2", the list becomes "1, 2, $x
      // * 2"; with nothing left there is no leading comma, giving "$x * 2"; in named style with
      // argumentName "limit" the new part is "limit: $x * 2".
      String text = frParameterList.getText() + (length > 0 ? ", " : "") + argumentText;
      frParameterList.replace(PhpPsiElementFactory.createArgumentList(project, text));
      // After the replace, the call's last argument is the one just appended, and the visitor adds
      // imports for the constants and functions in it that resolved in the original context.
      ArrayUtil.getLastElement(fr.getParameters()).accept(new ImportingVisitor(constantReferenceToDeclaration, functionCallToDeclaration));
    }
  }

  /**
   * Parses the text as an argument list and returns its first argument, or null when the parse
   * yields none.
   */
  @Nullable
  private static PsiElement createArgument(Project project, @NotNull String argumentText) {
    ParameterList newParameterList = PhpPsiElementFactory.createArgumentList(project, argumentText);
    return ArrayUtil.getFirstElement(newParameterList.getParameters());
  }

  @Override
  public @Nls String getRefactoringName() {
    return PhpBundle.message("refactoring.extract.parameter.name");
  }

  @Override
  @NotNull
  protected PhpIntroduceParameterPresenter getPresenter(PhpIntroduceContext introduceContext) {
    return new PhpIntroduceParameterPresenter(new PhpIntroduceParameterDialog(introduceContext.getProject()),
                                              this, introduceContext);
  }

  @Override
  protected boolean isSupportedExpression(@NotNull PsiElement expression) {
    return PhpCodeValidationUtil.isAllowedAsParameterValue(expression);
  }

  @Override
  protected boolean isSupportedScope(@Nullable PsiElement scope, @NotNull PsiElement expression) {
    // Method should check only scope, whereas isSupportedExpression should do it for expression
    return scope != null;
  }

  @Override
  @Nullable
  protected PsiElement findScope(@NotNull PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, Function.class, Method.class);
  }

  @Override
  @Nullable
  public PhpIntroduceResult doRefactoring(@NotNull PhpIntroduceContext introduceContext, @NotNull PhpIntroduceVariableSettings settings) {
    String name = settings.getName();
    Project project = introduceContext.getProject();
    Parameter parameter = PhpPsiElementFactory.createParameter(project, name);

    PsiElement physicalElement = introduceContext.getPhysicalElement();

    // Computed from the untouched tree, before any call site or the declaration is edited.
    PsiElement expressionForOriginalElement = PhpIntroduceVariableHandler.getNewExpressionForOriginalElement(introduceContext, settings);

    // Without an enclosing function there is nothing to add a parameter to, so the refactoring
    // stops before changing anything.
    Function function = (Function)PhpPsiUtil.getParentByCondition(introduceContext.getPhysicalElement(), Function.INSTANCEOF);
    if (function == null) {
      return null;
    }
    // Both maps are keyed by short name, so if two references share a name the last one visited
    // wins; they are filled before any replacement, while these references still resolve from
    // their original place.
    Map<String, Constant> constReferenceToDeclaration = new HashMap<>();
    Map<String, Function> functionCallToDeclaration = new HashMap<>();
    if (introduceContext.getContext() != null) {
      introduceContext.getContext().accept(new PhpRecursiveElementVisitor() {
        @Override
        public void visitPhpConstantReference(ConstantReference constantReference) {
          PsiElement resolve = constantReference.resolve();
          if (resolve instanceof Constant) {
            constReferenceToDeclaration.put(constantReference.getName(), (Constant)resolve);
          }
          super.visitPhpConstantReference(constantReference);
        }

        @Override
        public void visitPhpFunctionCall(FunctionReference functionReference) {
          PsiElement resolve = functionReference.resolve();
          if (resolve instanceof Function) {
            functionCallToDeclaration.put(functionReference.getName(), (Function)resolve);
          }
          super.visitPhpFunctionCall(functionReference);
        }
      });
    }
    // Indices refer to the original parameter list; they stay valid for removeUnusedParameters
    // because the new parameter is appended after all the old ones.
    IntSet parametersToRemove = findParametersToRemove(function, introduceContext, settings);
    // Call sites are rewritten before the declaration changes, so getArgumentByParameterIndex
    // still sees the original parameters and their default values.
    Collection<PsiReference> references = ReferencesSearch.search(function).findAll();
    processUsages(project, introduceContext, references, constReferenceToDeclaration, functionCallToDeclaration, function, parametersToRemove, settings.getName());

    physicalElement.replace(expressionForOriginalElement);
    PhpChangeSignatureProcessor.appendParameterToParameterList(function, parameter);
    PhpIntroduceVariableHandler.replaceOccurrences(introduceContext, settings, expressionForOriginalElement);

    // Example: original ($a, $b) with {0} to remove becomes ($a, $b, $limit) after the append,
    // then ($b, $limit).
    ParameterList newParameterList = removeUnusedParameters(project, parametersToRemove, function);
    PhpChangeSignatureUsageProcessor.fixPhpDoc(function, false);

    // Removal keeps order, so the appended parameter is still last and is the element passed into
    // the result.
    return new PhpIntroduceResult(introduceContext, ArrayUtil.getLastElement(newParameterList.getParameters()), null, null);
  }

  /**
   * Rebuilds the declaration's parameter list from the text of the kept parameters joined by ", ".
   * It returns the existing list when nothing is removed, and the replacing list otherwise.
   */
  private static ParameterList removeUnusedParameters(Project project, @NotNull IntSet parametersToRemove, @NotNull Function function) {
    ParameterList parameterList = (ParameterList)PhpPsiUtil.getChildOfType(function, PhpElementTypes.PARAMETER_LIST);
    assert parameterList != null;
    if (parametersToRemove.isEmpty()) {
      return parameterList;
    }
    PsiElement[] parameters = parameterList.getParameters();
    List<String> filteredParameters = new ArrayList<>();
    for (int i = 0; i < parameters.length; i++)
      if (!parametersToRemove.contains(i)) {
        filteredParameters.add(parameters[i].getText());
      }
    String text = String.join(", ", filteredParameters);
    ParameterList newParameterList = PhpPsiElementFactory.createParameterList(project, text);
    return (ParameterList)parameterList.replace(newParameterList);
  }

  /**
   * Drops the arguments that fill removed parameters and rebuilds the list from the rest in order.
   * It returns the original list when nothing is removed, and the replacing one otherwise.
   */
  private static ParameterList removeUnusedArguments(Project project,
                                                     @NotNull IntSet parametersToRemove,
                                                     @NotNull Function function,
                                                     @NotNull ParameterList argumentList, boolean hasNamedArguments) {
    if (parametersToRemove.isEmpty()) {
      return argumentList;
    }
    PsiElement[] args = argumentList.getParameters();
    List<PsiElement> toDelete = new ArrayList<>();
    for (int indexToRemove : parametersToRemove.toIntArray()) {
      // For a missing trailing argument this yields the parameter's default value, which is not in
      // args, so nothing in the call matches it below.
      PsiElement arg = getArgumentByParameterIndex(function.getParameters(), args, indexToRemove);
      if (arg != null) {
        toDelete.add(arg);
      }
    }

    StringJoiner joiner = new StringJoiner(", ");
    for (PsiElement arg : args) {
      // In named style, kept arguments that carry a name are written back as their name and a
      // colon followed by their text.
      if (!toDelete.contains(arg)) {
        PsiElement namePart = ParameterListImpl.getNameIdentifier(arg);
        String elementText = hasNamedArguments && namePart != null ? (namePart.getText() + ":" + arg.getText()) : arg.getText();
        joiner.add(elementText);
      }
    }
    String text = joiner.toString();

    ParameterList newParameterList = PhpPsiElementFactory.createArgumentList(project, text);
    return (ParameterList)argumentList.replace(newParameterList);
  }

  /**
   * Returns indices of the root function's parameters that the extracted expression reads and that
   * nothing else needs, so they can leave the signature and every call. The set is empty for a
   * parameterless function, when the expression reads no parameter, or when
   * areParametersCanBeDeleted refuses.
   */
  @NotNull
  private static IntSet findParametersToRemove(@NotNull Function rootFunction,
                                               @NotNull PhpIntroduceContext introduceContext,
                                               @NotNull PhpIntroduceVariableSettings settings) {
    Parameter[] parameters = rootFunction.getParameters();
    if (parameters.length == 0) return new IntOpenHashSet();
    PsiElement expression = introduceContext.getLogicalElement();
    IntSet suspects = new IntOpenHashSet();
    expression.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpVariable(Variable variable) {
        PsiElement resolvedReference = variable.resolve();
        if (resolvedReference instanceof Parameter) {
          // Variables that resolve to a parameter of some other function, such as a nested
          // closure, give -1 and are ignored.
          int index = ArrayUtil.find(parameters, resolvedReference);
          if (index != -1) {
            suspects.add(index);
          }
        }
      }
    });
    if (!suspects.isEmpty() && areParametersCanBeDeleted(rootFunction)) {
      for (IntIterator iterator = suspects.iterator(); iterator.hasNext(); ) {
        int index = iterator.nextInt();
        Parameter parameter = parameters[index];
        // Variadic parameters are never removed.
        if (parameter.isVariadic()) {
          iterator.remove();
          continue;
        }
        // keep the parameter only if all its references are inside the extracted expression, its occurrences or PhpDoc
        ReferencesSearch.search(parameter, parameter.getUseScope()).forEach(item -> {
          PsiReference reference = item;
          PsiElement element = reference.getElement();
          // The first reference outside the expression, PhpDoc and the chosen occurrences drops
          // the index and returns false to stop that parameter's search. Example: in f($a, $b) {
          // return ($a + 1) * $b; }, extracting "$a + 1" leaves index 0 in the set, while $b is
          // never a suspect.
          if (!isInsideElement(expression, element) &&
              !isInsidePhpDoc(element) &&
              !isInsideExpressionOccurrence(element, introduceContext.getOccurrences(settings.getReplaceChoice()))) {
            iterator.remove();
            return false;
          }
          return true;
        });
      }
      return suspects;
    }
    return new IntOpenHashSet();
  }

  /**
   * Plain functions always qualify; a method qualifies only when getOverridingMembers reports
   * exactly one member and findDeepestSuperMethod finds no super method.
   */
  private static boolean areParametersCanBeDeleted(@NotNull Function rootFunction) {
    if (rootFunction instanceof Method method) {
      boolean isConstructor = method.getMethodType(false) == Method.MethodType.CONSTRUCTOR;
      Collection<Function> functions = PhpChangeSignatureUsageSearcher.getOverridingMembers(method, false);
      if (functions.size() != 1) {
        return false;
      }
      Method superMethod = PhpChangeSignatureUsageSearcher.findDeepestSuperMethod(method, isConstructor);
      if (superMethod != null) {
        return false;
      }
    }
    return true;
  }

  @Contract(pure = true)
  private static boolean isInsidePhpDoc(@NotNull PsiElement element) {
    // True for any element that has a PhpDoc comment among its ancestors.
    return PhpPsiUtil.getParentByCondition(element, PhpDocComment.INSTANCEOF) != null;
  }

  private static boolean isInsideExpressionOccurrence(@NotNull PsiElement element, Collection<PsiElement> occurrences) {
    // A null occurrence collection counts as having no occurrences.
    if (occurrences == null) {
      return false;
    }
    for (PsiElement occurrence : occurrences) {
      if (isInsideElement(occurrence, element)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isInsideElement(@NotNull PsiElement parent, @NotNull PsiElement child) {
    // Containment is decided by text offsets alone, and equal ranges count as inside.
    return parent.getTextRange().contains(child.getTextRange());
  }


  /**
   * Maps a parameter index to a call argument by position. Example: for parameters ($a, $b = 5)
   * and arguments (1), index 0 gives 1 and index 1 gives the default 5. If the index is past the
   * arguments and the call already has at least as many arguments as parameters, the result is
   * null.
   */
  @Contract(pure = true)
  @Nullable
  public static PsiElement getArgumentByParameterIndex(Parameter @NotNull [] parameters, PsiElement @NotNull [] arguments, int index) {
    if (index < arguments.length) {
      return arguments[index];
    }
    if (arguments.length < parameters.length) {
      return parameters[index].getDefaultValue();
    }
    return null;
  }

  @Override
  protected boolean canPerformInplaceIntroduce(@NotNull PhpIntroduceContext context) {
    // The inline introducer is always offered.
    return true;
  }

  @Override
  @NotNull
  protected PhpBaseInplaceIntroducer<Parameter, PhpIntroduceVariableSettings> getInplaceIntroducer(@NotNull PhpIntroduceContext context,
                                                                                                   @NotNull PhpIntroduceVariableSettings settings) {
    return new PhpParameterInplaceIntroducer(this, context, settings);
  }

  /**
   * Applies the import quick fixes to constants and function calls in a visited subtree whose
   * names appear in the collected maps, skipping unknown names and then descending into children.
   */
  static class ImportingVisitor extends PhpRecursiveElementVisitor {
    Map<String, Constant> constReferenceToDeclaration;
    Map<String, Function> functionCallToDeclaration;

    ImportingVisitor(Map<String, Constant> constReferenceToDeclaration, Map<String, Function> functionCallToDeclaration) {
      this.constReferenceToDeclaration = constReferenceToDeclaration;
      this.functionCallToDeclaration = functionCallToDeclaration;
    }

    @Override
    public void visitPhpConstantReference(ConstantReference reference) {
      // The lookup uses the short name only, matching how the maps were filled.
      Constant definition = constReferenceToDeclaration.get(reference.getName());
      if (definition != null) {
        PhpImportConstantQuickFix.INSTANCE.applyFix(reference.getProject(), reference, definition);
      }
      super.visitPhpConstantReference(reference);
    }


    @Override
    public void visitPhpFunctionCall(FunctionReference reference) {
      Function definition = functionCallToDeclaration.get(reference.getName());
      if (definition != null) {
        PhpImportFunctionQuickFix.INSTANCE.applyFix(reference.getProject(), reference, definition);
      }
      super.visitPhpFunctionCall(reference);
    }
  }
}
