package com.jetbrains.php.completion;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedFunctionArgumentLookupElement;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedFunctionCallArgumentLookupElement;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedInstanceMethodCallArgumentLookupElement;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedStaticMethodCallArgumentLookupElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpPutEnvArgumentsIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsRegistry;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedReturnValuesIndex;

import gnu.trove.THashMap;
import gnu.trove.THashSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completion contributor for PHP. Being DumbAware, its providers may be invoked while indexes are
 * still being built.
 */
public class PhpCompletionContributor extends CompletionContributor implements DumbAware {
  /**
   * Completes the first argument of a call with every key stored in PhpPutEnvArgumentsIndex.
   */
  private static class PhpGetEnvArgumentCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      // The search stops at the enclosing Statement, so a caret inside a closure body is not
      // matched against an outer call's argument list.
      ParameterList parameterList = PhpPsiUtil.getParentByCondition(position, true, ParameterList.INSTANCEOF, Statement.INSTANCEOF);
      if (parameterList == null) {
        return;
      }

      int argumentIndex = PhpWorkaroundUtil.getArgumentIndex(position, parameterList);
      // Only the first argument (index 0) gets suggestions; any other index, including a negative
      // one, returns nothing.
      if (argumentIndex != 0) {
        return;
      }

      var index = FileBasedIndex.getInstance();
      GlobalSearchScope scope = GlobalSearchScope.allScope(parameterList.getProject());

      // Every key in the index is visited, but a key is offered only if some file in the project's
      // full scope still contains it.
      index.processAllKeys(PhpPutEnvArgumentsIndex.KEY, putEnvArgument -> {
        if (belongsToProject(putEnvArgument, scope)) {
          PhpPutEnvArgumentsIndex.PhpEnvArgument onlyValue =
            ContainerUtil.getOnlyItem(index.getValues(PhpPutEnvArgumentsIndex.KEY, putEnvArgument, scope));
          LookupElementBuilder lookupElement = LookupElementBuilder.create(putEnvArgument);

          // An empty value is treated like a missing one: the lookup gets no type text.
          if (onlyValue != null && StringUtil.isNotEmpty(onlyValue.getValue())) {
            result.addElement(lookupElement.withTypeText(onlyValue.getValue(), true));
          }
          else {
            result.addElement(lookupElement);
          }
        }
        // Returning true keeps iterating, so every key is considered.
        return true;
      }, parameterList.getProject());
    }

    private static boolean belongsToProject(String putEnvArgument, GlobalSearchScope filter) {
      var getContainingFiles = FileBasedIndex.getInstance()
        .getContainingFiles(PhpPutEnvArgumentsIndex.KEY, putEnvArgument, filter);
      return !getContainingFiles.isEmpty();
    }
  }

  /**
   * Suggests expected values for the right-hand side of an assignment to a field.
   */
  private static class PhpExpectedPropertyValuesCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      AssignmentExpression assignmentExpression = PhpPsiUtil.getParentByCondition(position, AssignmentExpression.INSTANCEOF);
      if (assignmentExpression == null) {
        return;
      }

      // This lookup has no Statement boundary. It only decides whether to offer flag values
      // (bitwise expression) or plain values.
      BinaryExpression expression = PhpPsiUtil.getParentByCondition(position, BinaryExpression.class::isInstance);
      FieldReference fieldReference = ObjectUtils.tryCast(assignmentExpression.getVariable(), FieldReference.class);
      if (fieldReference == null) {
        return;
      }

      if (expression != null) {
        PhpExpectedReturnValuesCompletionProvider.addExpectedValuesForElement(fieldReference, position, result,
                                                                              PhpPsiUtil.isOfType(expression,
                                                                                                  PhpElementTypes.BIT_EXPRESSION));
      }
      else {
        PhpExpectedReturnValuesCompletionProvider.addExpectedValuesForElement(fieldReference, position, result, false);
      }
    }
  }

  /**
   * Suggests expected values for the operand under the caret, based on the other operand of the
   * nearest enclosing binary expression.
   */
  private static class PhpExpectedReturnValuesCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      BinaryExpression binaryExpression = PhpPsiUtil.getParentByCondition(position, true, BinaryExpression.class::isInstance,
                                                                          Statement.INSTANCEOF);
      // Outside a binary expression within the current statement there is nothing to compare
      // against.
      if (binaryExpression == null) return;

      boolean bitExpression = PhpPsiUtil.isOfType(binaryExpression, PhpElementTypes.BIT_EXPRESSION);
      PsiElement oppositeOperand = getOppositeOperand(position, binaryExpression);
      addExpectedValuesForElement(oppositeOperand, position, result, bitExpression);
    }

    @Nullable
    private static PsiElement getOppositeOperand(PsiElement position, BinaryExpression binaryExpression) {
      Collection<PsiElement> operands = PhpCompletionContributor.unwrapOperands(binaryExpression);
      // Variables always qualify as the opposite operand. Other operands qualify only if they
      // cannot themselves be an expected argument. The first one that does not contain the caret
      // wins.
      return StreamEx.of(operands)
        .filter(a -> a instanceof Variable || !PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT.value(a))
        .findFirst(e -> !PsiTreeUtil.isAncestor(e, position, false))
        .orElse(null);
    }

    /**
     * Adds the expected values registered for element, skipping any the code already covers. When
     * bitExpression is true only flags are added; when it is false only non-flags.
     */
    private static void addExpectedValuesForElement(@Nullable PsiElement element,
                                                    PsiElement position,
                                                    @NotNull CompletionResultSet result,
                                                    boolean bitExpression) {
      if (element == null) return;

      // The caret element itself may qualify (non-strict search). The search stops at a
      // ParameterList.
      PsiElement parameter = PhpPsiUtil.getParentByCondition(position, false,
                                                             PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT,
                                                             ParameterList.INSTANCEOF);
      if (parameter == null) return;

      List<PhpExpectedFunctionArgument>
        arguments = PhpExpectedFunctionArgumentsRegistry.fromMethodReference(element)
        .stream()
        .flatMap(c -> c.getValues(element, true).stream())
        .filter(c -> !PhpCompletionContributor.isAlreadyCovered(element, c))
        .collect(Collectors.toList());
      // Nothing is added when no value survives the isAlreadyCovered filter.
      if (arguments.isEmpty()) return;

      PhpCompletionContributor.addExpectedValues(result, parameter, arguments.stream().filter(e -> e.isFlag() == bitExpression));
    }
  }

  /**
   * Suggests expected values for a call argument. It also suggests calls to functions whose
   * expected return values belong to the same argument sets.
   */
  private static class PhpExpectedFunctionArgumentsCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parameter = getParameter(position);

      ParameterList parameterList = PhpPsiUtil.getParentByCondition(parameter, true, ParameterList.INSTANCEOF, Statement.INSTANCEOF);
      if (parameterList == null) return;

      // The argument containing the caret is mapped to a parameter index; a negative result means
      // no mapping, and nothing is suggested.
      int argumentIndex = PhpWorkaroundUtil.resolveMappedParameterIndex(ContainerUtil.find(parameterList.getParameters(),
                                                           element -> PsiTreeUtil.isAncestor(element, position, false)));

      if (argumentIndex < 0) return;

      FunctionReference functionReference =
        PhpPsiUtil.getParentByCondition(position, true, FunctionReference.INSTANCEOF, Statement.INSTANCEOF);
      // Without a function reference, the callee is taken from an enclosing new expression or
      // attribute.
      Function function = getFunction(position, functionReference);
      if (function == null) return;

      boolean bitExpression = PhpPsiUtil.isOfType(parameter.getParent(), PhpElementTypes.BIT_EXPRESSION);

      List<PhpExpectedFunctionArgument>
        arguments = PhpExpectedFunctionArgumentsRegistry.fromMethodReference(functionReference)
        .stream()
        .flatMap(c -> c.getParameterValues(function, argumentIndex).stream())
        .collect(Collectors.toList());

      PhpCompletionContributor.addExpectedValues(result, parameter,
                                                 arguments
                                                   .stream()
                                                   .filter(argument -> !bitExpression || argument.isFlag()));

      Set<String>
        argumentsSet = arguments.stream().map(expectedArgument -> expectedArgument.getArgumentSet()).collect(Collectors.toSet());
      // Calls are suggested only when at least one argument set is known for this parameter.
      if (argumentsSet.isEmpty()) return;

      fillExpectedFunctionCallsWithArgumentsSet(parameter.getProject(), parameters, result, argumentsSet);
    }

    @Nullable
    private static PsiElement getParameter(PsiElement position) {
      if (PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT.value(position)) return position;
      PsiElement parent = position.getParent();
      return PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT.value(parent) ? parent : null;
    }

    private static void fillExpectedFunctionCallsWithArgumentsSet(@NotNull Project project,
                                                                  @NotNull CompletionParameters parameters,
                                                                  @NotNull CompletionResultSet result,
                                                                  @NotNull Set<String> argumentsSet) {
      Collection<Function> functions = collectionFunctionsWithMatchingExpectedReturnSet(project, argumentsSet);
      Map<String, Collection<PhpLookupElement>> localsWithType = collectLocalElementsByType(parameters.getPosition());
      UsageContext usageContext = PhpCompletionContributor.getContext(parameters);
      CompletionResultSet patchedResult = PhpCompletionContributor.patchResultIfNeeded(result);

      for (Function function : functions) {
        if (function instanceof Method) {
          // Accessible static methods are offered as static calls. Non-static methods are offered
          // only as calls on local variables typed with the containing class.
          if (PhpCompletionContributor.accessibleStaticMember(usageContext, (Method)function, functions)) {
            patchedResult.addElement(new PhpExpectedStaticMethodCallArgumentLookupElement((PhpClassMember)function));
          }
          else if (!((Method)function).isStatic()) {
            PhpClass clazz = ((Method)function).getContainingClass();
            if (clazz != null && localsWithType.containsKey(clazz.getFQN())) {
              for (PhpLookupElement element : localsWithType.get(clazz.getFQN())) {
                String lookupString = element.getLookupString();
                // A variable whose lookup string is "this" is never offered.
                if (!StringUtil.equals("this", lookupString)) {
                  patchedResult.addElement(new PhpExpectedInstanceMethodCallArgumentLookupElement((Method)function, lookupString));
                }
              }
            }
          }
        }
        else {
          patchedResult.addElement(new PhpExpectedFunctionCallArgumentLookupElement(function));
        }
      }
    }

    /**
     * Maps each fully qualified type to the local variables that may hold it. A variable with a
     * union type appears under each of its FQN types; non-FQN type strings are skipped.
     */
    private static Map<String, Collection<PhpLookupElement>> collectLocalElementsByType(PsiElement position) {
      Map<String, Collection<PhpLookupElement>> result = new THashMap<>();

      for (LookupElement variant : VariableImpl.getVariableVariants(position, true)) {
        if (variant instanceof PhpLookupElement) {
          PhpType type = ((PhpLookupElement)variant).getPhpType();
          if (type == null) continue;

          for (String fqn : type.getTypes()) {
            if (PhpLangUtil.isFqn(fqn)) {
              result.computeIfAbsent(fqn, k -> new THashSet<>()).add((PhpLookupElement)variant);
            }
          }
        }
      }

      return result;
    }

    @NotNull
    private static Collection<Function> collectionFunctionsWithMatchingExpectedReturnSet(Project project, Set<String> argumentsSet) {
      // A set, so a function reached through several matching keys is returned once.
      Collection<Function> functionsWithMatchingExpectedReturnArguments = new THashSet<>();
      PhpIndex index = PhpIndex.getInstance(project);

      for (String fqn : collectFunctionsFqnsWithMatchingExpectedReturnsSet(project, argumentsSet)) {
        // Keys containing a dot after the first character name a method. For example, "\A\B.run"
        // yields class "\A\B" and method "run". Splitting at the first dot only means "\A.b.c"
        // gives method name "b.c".
        if (fqn.indexOf('.') > 0) {
          String[] classFqnAndMethodName = fqn.split("\\.", 2);
          if (classFqnAndMethodName.length == 2) {
            // Every class with that FQN is checked. Only methods declared in the class itself are
            // found; classes without one contribute nothing.
            StreamEx.of(index.getClassesByFQN(classFqnAndMethodName[0]))
              .map(aClass -> aClass.findOwnMethodByName(classFqnAndMethodName[1]))
              .nonNull()
              .forEach(functionsWithMatchingExpectedReturnArguments::add);
          }
        }
        else {
          functionsWithMatchingExpectedReturnArguments.addAll(index.getFunctionsByFQN(fqn));
        }
      }
      return functionsWithMatchingExpectedReturnArguments;
    }

    @NotNull
    private static Collection<String> collectFunctionsFqnsWithMatchingExpectedReturnsSet(Project project,
                                                                                         Set<String> expectedArgumentsSet) {
      Collection<String> functionsFqnsWithMatchingExpectedReturnArgumentsSet = new THashSet<>();
      FileBasedIndex fbi = FileBasedIndex.getInstance();

      // Scans every key of the return-values index, so the cost grows with the number of indexed
      // functions.
      for (String expectedFunctionFqn : fbi.getAllKeys(PhpExpectedReturnValuesIndex.KEY, project)) {
        Collection<PhpExpectedFunctionArgument> arguments =
          PhpExpectedFunctionArgumentsIndex.getUnpackedArguments(project, expectedFunctionFqn, PhpExpectedReturnValuesIndex.KEY);

        boolean functionHasOneOfExpectedReturnArgumentsSet =
          ContainerUtil.find(arguments, argument -> expectedArgumentsSet.contains(StringUtil.notNullize(argument.getArgumentSet()))) != null;

        if (functionHasOneOfExpectedReturnArgumentsSet) {
          functionsFqnsWithMatchingExpectedReturnArgumentsSet.add(expectedFunctionFqn);
        }
      }

      return functionsFqnsWithMatchingExpectedReturnArgumentsSet;
    }

    /**
     * Resolves the callee from a function reference, else from the class reference that starts an
     * enclosing new expression or attribute. Returns null when neither is found.
     */
    @Nullable
    private static Function getFunction(PsiElement position, FunctionReference functionReference) {
      if (functionReference != null) {
        return FunctionReferenceImpl.resolveFunction(functionReference);
      }

      // The search is bounded by the enclosing Statement.
      PhpPsiElement constructorInvocation = PhpPsiUtil.getParentByCondition(position, true, Conditions.or(NewExpression.INSTANCEOF,
                                                                                               PhpAttribute.class::isInstance),
                                                                            Statement.INSTANCEOF);
      if (constructorInvocation != null) {
        PsiElement classReference = constructorInvocation.getFirstPsiChild();
        if (classReference instanceof ClassReference) {
          return FunctionReferenceImpl.resolveFunction((ClassReference)classReference);
        }
      }

      return null;
    }
  }
}
