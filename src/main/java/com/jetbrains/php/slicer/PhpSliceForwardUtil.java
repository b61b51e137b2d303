/*
 * Works out, for PHP forward data-flow slicing, where the value of one element flows next, and
 * reports each such place as a slice usage. processUsagesFlownFromThe first checks, through
 * getAssignmentTarget, whether the element is itself handed on as an assigned value, call
 * argument, return value, default value or ternary branch. If it is not, the method dispatches by
 * element kind to reference searches over variables, fields, parameters across their method
 * hierarchy and functions, or to catch clauses for throws. Each reference found goes through
 * processAssignmentTarget, which sorts its surrounding syntax into a further usage, a leaf usage,
 * a dereference usage or nothing. Every step returns the processor's boolean, and a false result
 * stops the whole traversal.
 */
package com.jetbrains.php.slicer;

import com.intellij.analysis.AnalysisScope;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.slicer.SliceUsage;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpEval;
import com.jetbrains.php.lang.psi.elements.PhpExit;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.While;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers and no fields; per-search state lives in local sets, maps and Ref
 * borders passed between the methods.
 */
public final class PhpSliceForwardUtil {

  /**
   * Checks the assignment target before the kind dispatch, so `$a` in `$x = $a` yields one usage
   * for `$x` rather than a search over references to `$a`. Kinds not listed here return true with
   * no usages.
   */
  public static boolean processUsagesFlownFromThe(@NotNull PsiElement element,
                                                 @NotNull Processor<? super SliceUsage> processor,
                                                 @NotNull PhpSliceUsage parent) {
    // Climbs through casts first, so for `$x = (int)$a` starting at `$a` the target is `$x`.
    PsiElement target = getAssignmentTarget(element);
    if (target != null) {
      SliceUsage usage = PhpSliceUtil.createSliceUsage(target, parent);
      return processor.process(usage);
    }

    if (element instanceof Variable) {
      return processAssignedFrom(element, element, parent, processor);
    }

    if (element instanceof Parameter) {
      return processAssignedFrom(element, element, parent, processor);
    }

    if (element instanceof Function) {
      return processAssignedFrom(element, element, parent, processor);
    }

    if (element instanceof Field) {
      return processAssignedFrom(element, element, parent, processor);
    }

    if (element instanceof PhpTraitUseRule) {
      return processTraitUseRule(((PhpTraitUseRule)element), parent, processor);
    }

    // A throw gets here after processAssignmentTarget has reported an enclosing throw expression
    // as a usage.
    if (element instanceof PhpThrowExpression) {
      return processThrow(element, processor, parent);
    }

    return true;
  }

  /**
   * Reports the exception variable of every catch clause of the nearest enclosing try, whatever
   * type each clause declares; a throw with no enclosing try yields nothing.
   */
  private static boolean processThrow(@NotNull PsiElement element,
                                      @NotNull Processor<? super SliceUsage> processor,
                                      @NotNull PhpSliceUsage parent) {
    Try tryElement = (Try)PhpPsiUtil.getParentByCondition(element, ancestor -> ancestor instanceof Try);
    if (tryElement == null) {
      return true;
    }
    for (Catch catchClause : tryElement.getCatchClauses()) {
      Variable exception = catchClause.getException();
      if (exception != null) {
        SliceUsage usage = PhpSliceUtil.createSliceUsage(exception, parent);
        // Stops at the first catch variable the processor rejects.
        if (!processor.process(usage)) {
          return false;
        }
      }
    }
    return true;
  }


  /**
   * For variables, context is the start point: references before its offset are skipped, and each
   * call gets a fresh lower border. Fields get neither filter, so every in-scope reference counts.
   * A parameter with no enclosing function returns false, which ends the traversal just as a
   * processor stop would.
   */
  private static boolean processAssignedFrom(final PsiElement from,
                                             final PsiElement context,
                                             PhpSliceUsage parent,
                                             @NotNull Processor<? super SliceUsage> processor) {
    if (from instanceof Variable) {
      return searchReferencesAndProcessAssignmentTarget(from, context, new Ref<>(),
                                                        parent, processor);
    } else if (from instanceof Field) {
      return searchReferencesAndProcessAssignmentTarget(from, null, null, parent, processor);
    } else if (from instanceof Parameter) {
      Parameter parameter = (Parameter)from;
      Function function = (Function)PhpPsiUtil.getParentByCondition(parameter, false, Function.INSTANCEOF);
      if (function == null) {
        return false;
      }

      Collection<Parameter> parametersToAnalyze = new THashSet<>();
      if (function instanceof Method) {
        // collection of parameters to process
        Method method = ((Method)function);
        // Position of the parameter in its own method, reused in each related method; -1 if it is
        // not in the list.
        int index = ArrayUtilRt.find(method.getParameters(), parameter);

        // collect super methods and their overriding implementations
        Collection<Method> superMethods = new THashSet<>(findDeepestSuperMethods(method, parent.getScope()));
        superMethods.add(method);

        THashSet<Method> implementors = new THashSet<>(superMethods);
        for (Method superMethod : superMethods) {
          ProgressManager.checkCanceled();

          boolean processed = PhpClassHierarchyUtils.processOverridingMethods(superMethod, (classMember, subClass, baseClass) -> {
            ProgressManager.checkCanceled();
            implementors.add(classMember);
            return true;
          });
          // A false result from the hierarchy walk ends the whole traversal.
          if (!processed) {
            return false;
          }
        }

        for (Method implementor : implementors) {
          ProgressManager.checkCanceled();

          // This filter uses params.scope, while the super-method search above uses getScope().
          if (!parent.params.scope.contains(implementor)) {
            continue;
          }

          Parameter[] parameters = implementor.getParameters();
          // Skips implementors that have too few parameters, e.g. index 2 against an override
          // declaring two parameters.
          if (index == -1 || index >= parameters.length) {
            continue;
          }

          parametersToAnalyze.add(parameters[index]);
        }
      }
      else {
        parametersToAnalyze.add(parameter);
      }

      // analyze the usages of each collected parameter
      for (Parameter psiParameter : parametersToAnalyze) {
        ProgressManager.checkCanceled();

        // No offset filter is applied here, but each parameter gets its own fresh lower border.
        if (!searchReferencesAndProcessAssignmentTarget(psiParameter, null, new Ref<>(), parent, processor)) {
          return false;
        }
      }

      return true;
    } else if (from instanceof Function) {
      final Collection<Function> functionsToProcess = new THashSet<>();
      functionsToProcess.add(((Function)from));

      if (from instanceof Method) {
        // Call sites of the deepest in-scope super methods are searched too, so calls resolved to
        // a base declaration are included.
        functionsToProcess.addAll(findDeepestSuperMethods(((Method)from), parent.getScope()));

        // specific to slicer case:
        if (((Method)from).getNameCS().equals("__toString")) {
          // PHP invokes __toString implicitly on string casts, which a reference search for the
          // method does not find; its processor results are not checked.
          handleToStringMagicMethod(((Method)from), processor, parent);
        }
      }

      // A reference reached from several functions in the set is handled once; the lock guards the
      // shared set against concurrent callbacks.
      final Set<PsiReference> processed = new THashSet<>();
      // Stays null, so call sites are never cut off by an offset border.
      Ref<PsiElement> lowerBorder = null;

      for (Function containingMethod : functionsToProcess) {
        // Effectively final copy needed for use inside the lambda.
        final Ref<PsiElement> finalLowerBorder = lowerBorder;
        if (!ReferencesSearch.search(containingMethod, parent.getScope().toSearchScope(), true).
          forEach(reference -> {
            ProgressManager.checkCanceled();

            synchronized (processed) {
              if (!processed.add(reference)) {
                return true;
              }
            }
            PsiElement element = reference.getElement();
            // A call site such as `$y = foo()` is the value of an assignment, so it is reported
            // and its next step leads to `$y`.
            return processAssignmentTarget(element, parent, finalLowerBorder, processor);
          })) {
          return false;
        }
      }
    }

    return true;
  }

  private static void handleToStringMagicMethod(Method method, @NotNull Processor<? super SliceUsage> processor, PhpSliceUsage parent) {
    PhpClass containingClass = method.getContainingClass();
    if (containingClass == null) {
      return;
    }

    ReferencesSearch.search(containingClass, parent.getScope().toSearchScope(), true).forEach((Consumer<PsiReference>)reference -> {
      if (reference instanceof ClassReference) {
        PsiElement par = ((ClassReference)reference).getParent();
        if (par instanceof NewExpression) {
          PsiElement grandParent = par.getParent();
          if (grandParent instanceof AssignmentExpression) {
            // the new instance is assigned to a variable: look for string casts of that variable
            PhpPsiElement variable = ((AssignmentExpression)grandParent).getVariable();
            if (variable != null) {
              searchReferencesAndProcessVariableToStringCasts(variable, processor, parent);
            }
          }
          else {
            // For `(string)new C()` the cast is the direct parent of the new expression.
            tryHandleToStringCast(grandParent, processor, parent);
          }
        }
      }
      else if (reference instanceof PhpDocType) {
        PsiElement par = ((PhpDocType)reference).getParent();
        if (par instanceof PhpDocParamTag) {
          PhpIndex index = PhpIndex.getInstance(par.getProject());
          // Variables are matched to the tag by name through the index, then kept only if inside
          // the slicer's scope.
          index.getVariablesByName(((PhpDocParamTag)par).getVarName())
            .stream()
            .filter(parent.getScope()::contains)
            .forEach(paramVariable -> {
               searchReferencesAndProcessVariableToStringCasts(paramVariable, processor, parent);
            });
        }
      }
    });

    return;
  }

  /**
   * Only references that are Variable elements are checked for an enclosing string cast.
   */
  private static void searchReferencesAndProcessVariableToStringCasts(PhpPsiElement variable,
                                                                      @NotNull Processor<? super SliceUsage> processor,
                                                                      PhpSliceUsage parent) {
    ReferencesSearch.search(variable, parent.getScope().toSearchScope(), true).forEach((Consumer<PsiReference>)variableReference -> {
      if (variableReference instanceof Variable) {
        PsiElement variableParent = ((Variable)variableReference).getParent();
        tryHandleToStringCast(variableParent, processor, parent);
      }
    });
  }

  /**
   * Reports elementParent itself when it is a `(string)` cast; any other parent, null included, is
   * ignored.
   */
  private static void tryHandleToStringCast(
    PsiElement elementParent,
    @NotNull Processor<? super SliceUsage> processor,
    PhpSliceUsage parent)
  {
    if (elementParent instanceof UnaryExpression &&
        PhpPsiUtil.isOfType(((UnaryExpression)elementParent).getOperation(), PhpTokenTypes.opSTRING_CAST)) {

      SliceUsage usage = PhpSliceUtil.createSliceUsage(elementParent, parent);
      processor.process(usage);
    }
  }

  /**
   * The search has no explicit scope; out-of-scope references are dropped later in
   * processAssignmentTarget. With context at offset 120, a reference at offset 80 is skipped and
   * one at 200 is processed.
   */
  private static boolean searchReferencesAndProcessAssignmentTarget(@NotNull PsiElement element,
                                                                    @Nullable PsiElement context,
                                                                    @Nullable Ref<PsiElement> lowerBorder,
                                                                    PhpSliceUsage parent,
                                                                    Processor<? super SliceUsage> processor) {
    return ReferencesSearch.search(element).forEach(reference -> {
      PsiElement referenceElement = reference.getElement();
      if (context != null) {
        if (referenceElement.getTextOffset() < context.getTextOffset()) {
          return true;
        }
      }

      return processAssignmentTarget(referenceElement, parent, lowerBorder, processor);
    });
  }

  /**
   * Sorts one reference by its parent syntax and acts on the first case that matches; when none
   * matches, or the element is outside the scope, it returns true and reports nothing.
   */
  private static boolean processAssignmentTarget(PsiElement element,
                                                  PhpSliceUsage parent,
                                                  @Nullable Ref<PsiElement> lowerBorder,
                                                  Processor<? super SliceUsage> processor) {
    if (!parent.params.scope.contains(element)) {
      return true;
    }

    // Once an increment or decrement has been seen, later references are skipped: with the border
    // at offset 300, a reference at 350 is dropped and one at 250 kept. Only references processed
    // after the border was set are affected, so the search order matters.
    if (lowerBorder != null) {
      if (!lowerBorder.isNull()) {
        if (element.getTextOffset() > lowerBorder.get().getTextOffset()) {
          return true;
        }
      }
    }

    PsiElement target = getAssignmentTarget(element);
    if (target != null) {
      // The reference itself is reported, not the target; its own next step reaches the target
      // through processUsagesFlownFromThe.
      SliceUsage usage = PhpSliceUtil.createSliceUsage(element, parent);
      return processor.process(usage);
    }

    // increment / decrement

    PsiElement psiParent = element.getParent();
    // Matches `$a++`, `$a--` and the INFIX_WRITE_EXPRESSION form with an increment or decrement
    // operator.
    if (psiParent instanceof UnaryExpression &&
        PhpPsiUtil.isOfType(psiParent, PhpElementTypes.POSTFIX_EXPRESSION, PhpElementTypes.INFIX_WRITE_EXPRESSION) &&
        PhpPsiUtil.isOfType(((UnaryExpression)psiParent).getOperation(),
                            PhpTokenTypes.opDECREMENT,
                            PhpTokenTypes.opINCREMENT)) {
      if (element.equals(((UnaryExpression)psiParent).getValue())) {

        if (lowerBorder != null) {
          // The border only moves earlier, keeping the smallest offset among the matched
          // expressions seen so far.
          if (lowerBorder.isNull() || lowerBorder.get().getTextOffset() > psiParent.getTextOffset()) {
            lowerBorder.set(psiParent);
          }
        }

        // Only the postfix form is reported; the other form just moves the border and falls
        // through to the remaining checks.
        if (PhpPsiUtil.isOfType(psiParent, PhpElementTypes.POSTFIX_EXPRESSION)) {
          SliceUsage usage = PhpSliceUtil.createSliceUsage(psiParent, parent);
          return processor.process(usage);
        }
      }
    }
    
    // print, echo, eval, empty, isset, exit or an array-literal element take the value with no
    // further flow, so a leaf usage ends this branch.
    if (isTerminalKeywordExpression(psiParent)) {
      SliceUsage usage = new PhpSliceLeafUsage(element, parent);
      return processor.process(usage);
    }

    // xxx-- and co is handled already

    if (psiParent instanceof SelfAssignmentExpression &&
        element.equals(((SelfAssignmentExpression)psiParent).getValue())) {
      // For `$x .= $a` with `$a` as the value, `$a` becomes a leaf; compound assignments never
      // produce an assignment target.
      SliceUsage usage = new PhpSliceLeafUsage(element, parent);
      return processor.process(usage);  
    }

    if (psiParent instanceof BinaryExpression &&
        (element.equals(((BinaryExpression)psiParent).getLeftOperand()) ||
         element.equals(((BinaryExpression)psiParent).getRightOperand()))) {
      // The whole binary expression is the leaf, e.g. `$a + 1` when tracing `$a`.
      SliceUsage usage = new PhpSliceLeafUsage(psiParent, parent);
      return processor.process(usage);
    }
    
    // Applies only to conditions of if, elseif, foreach, while and do-while statements.
    if (psiParent instanceof ControlStatement &&
        element.equals(((ControlStatement)psiParent).getCondition()) &&
        PhpPsiUtil.appliesAtLeastOne(psiParent, If.INSTANCEOF, ElseIf.INSTANCEOF, ForeachStatement.INSTANCEOF, While.INSTANCEOF, DoWhile.INSTANCEOF)) {
      SliceUsage usage = new PhpSliceLeafUsage(element, parent);
      return processor.process(usage);
    }
    
    if (psiParent instanceof PhpSwitch &&
        element.equals(((PhpSwitch)psiParent).getArgument())) {
      SliceUsage usage = new PhpSliceLeafUsage(element, parent);
      return processor.process(usage);
    }

    if (psiParent instanceof PhpThrowExpression) {
      // The throw becomes a usage whose next step goes to catch variables through processThrow.
      SliceUsage usage = PhpSliceUtil.createSliceUsage(psiParent, parent);
      return processor.process(usage);
    }

    // Only when that option is set: `$obj` in `$obj->m()` yields a dereference usage for the
    // member reference.
    if (parent.params.showInstanceDereferences) {
      if (isDereferenced(element)) {
        SliceUsage usage = new PhpSliceDereferenceUsage(psiParent, parent);
        return processor.process(usage);
      }
    }

    return true;
  }

  /**
   * True only when a reference is the qualifier of a member access, e.g. `$obj` in `$obj->prop`.
   */
  private static boolean isDereferenced(PsiElement element) {
    if (!(element instanceof PhpReference)) {
      return false;
    }

    PsiElement parent = element.getParent();
    if (!(parent instanceof MemberReference)) {
      return false;
    }

    return element.equals(((MemberReference)parent).getClassReference());
  }

  @Nullable
  private static PsiElement getAssignmentTarget(PsiElement element) {
    element = complexify(element);
    PsiElement target = null;
    PsiElement parent = element.getParent();
    if (parent instanceof AssignmentExpression && !(parent instanceof SelfAssignmentExpression)) {
      AssignmentExpression assignment = ((AssignmentExpression)parent);
      // Only the right-hand side has a target; the left side of an assignment gets none here.
      if (element.equals(assignment.getValue())) {
        PsiElement left = assignment.getVariable();
        // A qualified left side such as `$this->field` is resolved to its declaration, which may
        // be null when it does not resolve.
        if (left instanceof PhpReference && !(left instanceof Variable)) {  // resolve $var->field to Field element $this->field
          target = ((PhpReference)left).resolve();
        }
        else {
          target = left;
        }
      }
    }
    else if (parent instanceof ParameterList) {
      PsiElement grandParent = parent.getParent();

      PsiElement resolvePotentialFunction = null;
      if (grandParent instanceof FunctionReference) {
        FunctionReference methodCall = (FunctionReference)grandParent;
        resolvePotentialFunction = methodCall.resolve();
      }
      else if (grandParent instanceof NewExpression) {
        ClassReference classReference = ((NewExpression)grandParent).getClassReference();
        if (classReference != null) {
          PsiElement referenceResolve = classReference.resolve();
          // A constructor reference may resolve to the constructor method itself or to the class,
          // whose constructor is then used; a class without one gives no target.
          resolvePotentialFunction = (referenceResolve instanceof Method) ? (Method)referenceResolve :
                                     (referenceResolve instanceof PhpClass) ? ((PhpClass)referenceResolve).getConstructor() :
                                     null;
        }
      } else if (grandParent instanceof PhpClass) {
        resolvePotentialFunction = ((PhpClass) grandParent).getConstructor();
      }

      if (resolvePotentialFunction instanceof Function) {
        PsiElement[] expressions = ((ParameterList)parent).getParameters();
        // `$b` in `foo($a, $b)` has index 1 and maps to the second declared parameter; a null
        // parameter leaves no target.
        int index = ArrayUtilRt.find(expressions, element);
        Function method = (Function)resolvePotentialFunction;
        Parameter parameter = method.getParameter(index);
        if (parameter != null) {
          target = parameter;
        }
      }
    }
    else if (parent instanceof PhpReturn) {
      final PhpReturn statement = ((PhpReturn)parent);
      if (element.equals(statement.getArgument())) {
        // A returned value flows to the enclosing function, whose call sites processAssignedFrom
        // then searches.
        target = PhpPsiUtil.getParentByCondition(statement, Function.INSTANCEOF);
      }
    }
    else if (parent instanceof PhpPsiElement && PhpPsiUtil.isOfType(parent, PhpElementTypes.PARAMETER_DEFAULT_VALUE)) {
      // A default value flows into the parameter that declares it.
      target = PhpPsiUtil.getParentByCondition(parent, Parameter.INSTANCEOF);
    }
    else if (element instanceof MethodReference &&
             parent instanceof PhpTraitUseRule &&
             element.equals(((PhpTraitUseRule)parent).getOriginalReference())) {
      target = parent;
    }
    else if (parent instanceof Field && element.equals(((Field)parent).getDefaultValue())) {
      target = parent;
    }
    else if (parent instanceof TernaryExpression && (element.equals(((TernaryExpression)parent).getFalseVariant()) ||
                                                     element.equals(((TernaryExpression)parent).getTrueVariant()))) {
      // Recurses on the ternary, so `$a` in `$x = $c ? $a : $b` gets `$x` as its target.
      target = getAssignmentTarget(parent);
    }
    return target;
  }

  /**
   * Reports no usages and returns true, so slicing through a trait use rule ends here.
   */
  private static boolean processTraitUseRule(PhpTraitUseRule element,
                                             PhpSliceUsage parent,
                                             Processor<? super SliceUsage> processor) {
    return true;
  }

  @NotNull
  public static PsiElement complexify(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof UnaryExpression &&
        PhpPsiUtil.isOfType(parent, PhpElementTypes.CAST_EXPRESSION) &&
        element.equals(((UnaryExpression)parent).getValue())) {
      return complexify(parent);
    }

    return element;
  }

  /**
   * Each in-scope member visited is stored under subClass and the entry keyed by baseClass is
   * dropped, so entries replaced further along the walk vanish; out-of-scope members leave the map
   * unchanged. Returns the map's values, empty when nothing is in scope.
   */
  public static Collection<Method> findDeepestSuperMethods(@NotNull Method method, AnalysisScope scope) {
    Map<PhpClass, Method> superMethods = new HashMap<>();
    PhpClassHierarchyUtils.HierarchyMethodProcessor processor = (classMember, subClass, baseClass) -> {
      ProgressManager.checkCanceled();

      if (scope.contains(classMember)) {
        superMethods.put(subClass, classMember);
        superMethods.remove(baseClass);
      }
      return true;
    };

    PhpClassHierarchyUtils.processSuperMethods(method, processor);
    return superMethods.values();
  }

  /**
   * The last case matches any PHP element whose direct parent is an array literal.
   */
  private static boolean isTerminalKeywordExpression(@Nullable PsiElement element) {
    return element instanceof PhpPrintExpression
      || element instanceof PhpEchoStatement
      || element instanceof PhpEval
      || element instanceof PhpEmpty
      || element instanceof PhpIsset
      || element instanceof PhpExit
      || (element instanceof PhpPsiElement && element.getParent() instanceof ArrayCreationExpression);
  }
}
