/*
 * Performs backward slicing for PHP: given an expression, it finds the expressions whose values
 * flow into it and reports each one as a SliceUsage to a processor. processUsagesFlownDownTo
 * chooses a route by element kind. A variable is traced through assignments, catch clauses, global
 * statements, earlier writes found in the control flow, closure use lists, and the field or
 * parameter it resolves to. A call is traced through the return statements of the resolved
 * function and of overriding methods in scope. Fields and parameters are traced through their
 * default values, writes through references, and the arguments at call sites. Every found
 * expression passes through handToProcessor, and a false from the processor ends the walk and is
 * returned upward.
 */
package com.jetbrains.php.slicer;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.slicer.SliceTooComplexDFAUsage;
import com.intellij.slicer.SliceUsage;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static methods and no fields, so separate slicing runs share no state here.
 */
class PhpSliceUtil {

  /**
   * Processes the expressions whose values flow into the given expression.
   *
   * @param expression element to process
   * @param processor  receives the slice usages that are found
   * @param parent     is initial slice usage
   * @return false if the processing was stopped
   */
  static boolean processUsagesFlownDownTo(@NotNull PsiElement expression,
                                          @NotNull Processor<? super SliceUsage> processor,
                                          @NotNull SliceUsage parent) {
    // Casts are checked before anything else; a null result means the expression is not a handled
    // cast, and the kind-based cases below take over.
    Boolean value = tryHandleCast(expression, processor, parent);
    if (value != null) return value;

    PsiElement par = expression.getParent();

    if (expression instanceof Variable) {
      final Variable variable = (Variable) expression;
      if (!(par instanceof Global)) {
        // Looks for a reference to this variable that sits in a `global $x;` statement and follows
        // that global to its declaration's writes. The lambda returns false after the first such
        // reference is handled, which stops the search.
        ReferencesSearch.search(variable, parent.getScope().toSearchScope()).forEach(reference1 -> {
          final PsiElement element = reference1.getElement();
          return !(element instanceof Variable) || tryGlobalDeclaration((Variable)element, element.getParent(), processor, parent) == null;
        });
      }
      // Covers `$x = expr` where this variable is the target; the right side is reported and the
      // processor's answer is returned.
      value = tryHandleAssignmentVariable(variable, par, processor, parent);
      if (value != null) return value;

      value = tryHandleVariableFromCatch(par, processor, parent);
      if (value != null) return value;

      value = tryGlobalDeclaration(variable, par, processor, parent);
      if (value != null) return value;

      final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(variable);
      // Without a scope holder there is no control flow to walk, so a SliceTooComplexDFAUsage
      // marker is reported instead, and the processor's answer becomes the result.
      if (scopeHolder == null) {
        SliceUsage stopUsage = createTooComplexDFAUsage(expression, parent);
        return processor.process(stopUsage);
      }
      final PhpAccessVariableInstruction accessVariableInstruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
      // A variable with no access instruction is not in the control flow, so nothing is reported
      // and slicing continues.
      if (accessVariableInstruction == null) return true;

      final CharSequence variableName = accessVariableInstruction.getVariableName();
      // Walks backwards from this access through earlier instructions. The callback returns false
      // once it reports a write to the same name, either an assignment target or an ++/-- operand,
      // and returns true to go on past reads and other names.
      PhpControlFlowUtil.processPredecessors(accessVariableInstruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          // Names are compared with the PHP rules in equalsVariableNames, so accesses to
          // differently named variables are passed over.
          if (!PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) {
            return true;
          }

          final PhpPsiElement exp = instruction.getAnchor();
          PsiElement expParent = exp.getParent();
          Boolean value = tryHandleAssignmentVariable(exp, expParent, processor, parent);
          if (value != null) return false;

          value = tryHandleUnaryExpression(exp, expParent, processor, parent);
          if (value != null) return false;

          // An earlier access anchored in a catch clause is the caught exception variable, so that
          // variable itself is reported as the source.
          if (expParent instanceof Catch) return handToProcessor(exp, processor, parent);

          return true;
        }
      });

      // Inside a closure, a variable listed in `use (...)` gets its value from the enclosing
      // scope. For `function() use ($a) { return $a; }`, slicing $a also reports the $a in the use
      // list.
      if (scopeHolder instanceof Function && ((Function)scopeHolder).isClosure()) {
        final Collection<Variable> usedVariables = PhpPsiUtil.getUsedVariables((Function)scopeHolder);
        for (Variable usedVariable : usedVariables) {
          if (usedVariable != null && PhpLangUtil.equalsVariableNames(variable.getName(), usedVariable.getName())) {
            if (!handToProcessor(usedVariable, processor, parent)) return false;
          }
        }
      }

      // A variable can also resolve to a field or parameter declaration, and slicing then
      // continues through that declaration's own sources.
      final PsiElement resolvedVariable = variable.resolve();
      if (resolvedVariable instanceof Field) {
        return processFieldUsages((Field)resolvedVariable, parent, processor);
      }
      if (resolvedVariable instanceof Parameter) {
        return processParameterUsages((Parameter)resolvedVariable, parent, processor);
      }
    }

    // A call gets its value from the return statements of the function it resolves to.
    if (expression instanceof FunctionReference) {
      return processMethodReturnValue((FunctionReference)expression, processor, parent);
    }
    if (expression instanceof Field) {
      return processFieldUsages((Field)expression, parent, processor);
    }
    // a use of a field, such as $this->total, is traced through the field it resolves to
    if (expression instanceof FieldReference && ((FieldReference)expression).resolve() instanceof Field) {
      return processFieldUsages((Field)((FieldReference)expression).resolve(), parent, processor);
    }
    if (expression instanceof Parameter) {
      return processParameterUsages((Parameter)expression, parent, processor);
    }
    if (expression instanceof AssignmentExpression) {
      // The right side of an assignment is what the slice continues from.
      final PsiElement rExpression = ((AssignmentExpression)expression).getValue();
      if (rExpression != null) {
        return processUsagesFlownDownTo(rExpression, processor, parent);
      }
    }
    // Both branches of `c ? a : b` can supply the value, so each one is reported; the condition is
    // not.
    if (expression instanceof TernaryExpression) {
      final PsiElement thenE = ((TernaryExpression)expression).getTrueVariant();
      final PsiElement ElseE = ((TernaryExpression)expression).getFalseVariant();
      if (thenE != null) {
        if (!handToProcessor(thenE, processor, parent)) return false;
      }
      if (ElseE != null) {
        if (!handToProcessor(ElseE, processor, parent)) return false;
      }
    }

    // Any other kind of element yields no usages, and true lets slicing continue.
    return true;
  }

  /**
   * For `(string)$obj`, each type of the operand is reduced to a short class name and looked up in
   * the index. When a class with `__toString` is found, the return values of that method are
   * sliced. For a type such as \Foo\Bar, class Bar is looked up. result keeps the outcome of the
   * last `__toString` handled, and it stays null when none is found.
   */
  @Nullable
  private static Boolean tryHandleCast(@NotNull PsiElement expression,
                                       @NotNull Processor<? super SliceUsage> processor,
                                       @NotNull SliceUsage parent) {
    Boolean result = null;
    if (expression instanceof UnaryExpression) {
      final UnaryExpression unaryExpression = (UnaryExpression)expression;
      final PhpPsiElement value = unaryExpression.getValue();
      if (value instanceof PhpTypedElement && PhpPsiUtil.isOfType(unaryExpression.getOperation(), PhpTokenTypes.opSTRING_CAST)) {
        final PhpType phpType = ((PhpTypedElement)value).getType();
        final PhpIndex index = PhpIndex.getInstance(value.getProject());
        for (String type : phpType.getTypes()) {
          final String className = PhpLangUtil.toShortName(type);
          final PhpClass clazz = index.getClassByName(className);
          if (clazz != null) {
            final Method toStringMethod = clazz.findMethodByName("__toString");
            if (toStringMethod != null) {
              result = processMethodReturnValue(toStringMethod, processor, parent);
            }
          }
        }
      }
      else if (value != null && PhpPsiUtil.isOfType(expression, PhpElementTypes.CAST_EXPRESSION)) {
        // Any other cast, such as `(int)$x`, passes its operand's value through, so the operand
        // itself is reported.
        result = handToProcessor(value, processor, parent);
      }
    }
    return result;
  }

  /**
   * Only acts on a variable written in a `global` statement. It resolves the variable to the
   * declaring variable and reports writes found through that variable's references. It returns
   * null otherwise, so the caller tries other cases.
   */
  private static Boolean tryGlobalDeclaration(@NotNull Variable variable, PsiElement par,
                                              @NotNull Processor<? super SliceUsage> processor,
                                              @NotNull SliceUsage parent) {
    if (par instanceof Global) {
      PsiElement resolve = variable.resolve();
      if (resolve instanceof Variable) {
        return processEntityReferences((Variable)resolve, parent, processor);
      }
    }

    return null;
  }

  /**
   * For the variable of a `catch` clause, it walks forward from the enclosing try statement and
   * reports the argument of each throw met before a catch condition. It returns null when there is
   * no scope holder, no statement instruction, or no grandparent usage, and the caller then falls
   * through.
   */
  @Nullable
  private static Boolean tryHandleVariableFromCatch(PsiElement par,
                                                    @NotNull Processor<? super SliceUsage> processor,
                                                    @NotNull SliceUsage parent) {
    if (par instanceof Catch) {
      final PsiElement parParent = par.getParent();
      if (parParent instanceof Try) {
        final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(parParent);
        if (scopeHolder == null) return null;
        PhpControlFlow controlFlow = scopeHolder.getControlFlow();
        final SliceUsage grandParentUsage = parent.getParent();
        if (grandParentUsage == null) return null;

        final PhpStatementInstruction tryInstruction = PhpControlFlowUtil.getStatementInstruction(controlFlow, (Try)parParent);
        if (tryInstruction == null) return null;

        // A Ref is used so the anonymous processor can record that the slice processor asked to
        // stop.
        final Ref<Boolean> proceed = new Ref<>(true);
        final PhpInstructionProcessor instructionProcessor = new PhpInstructionProcessor() {
          @Override
          public boolean processThrowInstruction(PhpThrowInstruction instruction) {
            final PsiElement argument = instruction.getArgument();
            if (argument != null && !handToProcessor(argument, processor, parent)) {
              proceed.set(false);
              return false;
            }
            return super.processThrowInstruction(instruction);
          }

          @Override
          public boolean processCatchConditionInstruction(PhpCatchConditionInstruction instruction) {
            // Returning false at a catch condition keeps the forward walk from going past the try
            // body into the catch clauses.
            return false;
          }
        };
        PhpControlFlowUtil.processSuccessors(tryInstruction, false, instructionProcessor);
        return proceed.get();
      }
    }
    return null;
  }

  /**
   * Handles assignment `$variable = $passedExpression`.
   * In this case, we should pass $passedExpression to the processor.
   */
  @Nullable
  private static Boolean tryHandleAssignmentVariable(PhpPsiElement element,
                                                     PsiElement psiParent,
                                                     @NotNull Processor<? super SliceUsage> processor,
                                                     @NotNull SliceUsage parent) {
    // The equals check makes sure the element is the assignment target. In `$y = $x`, slicing $x
    // does not match, because $x is the value and not the target.
    if (psiParent instanceof AssignmentExpression && element.equals(((AssignmentExpression)psiParent).getVariable())) {
      final PhpPsiElement value = ((AssignmentExpression)psiParent).getValue();
      if (value != null) {
        return handToProcessor(value, processor, parent);
      }
    }
    return null;
  }

  private static boolean handToProcessor(@NotNull final PsiElement expression,
                                         @NotNull final Processor<? super SliceUsage> processor,
                                         @NotNull final SliceUsage parent) {
    // An element parsed inside a DummyHolder fragment is replaced by the fragment's context
    // element, so the reported usage points at real code.
    final PsiElement realExpression = expression.getParent() instanceof DummyHolder ? expression.getParent().getContext() : expression;
    assert realExpression != null;
    final SliceUsage usage = createSliceUsage(realExpression, parent);
    // Returns the processor's answer, so false means the consumer asked to stop.
    if (!processor.process(usage)) {
      return false;
    }
    return true;
  }

  private static boolean processMethodReturnValue(@NotNull FunctionReference methodCallExpr,
                                                  @NotNull final Processor<? super SliceUsage> processor,
                                                  @NotNull final SliceUsage parent) {
    // A call that does not resolve to a function reports nothing and returns true.
    final PsiElement r = methodCallExpr.resolve();
    if (!(r instanceof Function)) {
      return true;
    }

    return processMethodReturnValue((Function)r, processor, parent);
  }

  private static boolean processMethodReturnValue(@NotNull final Function functionCalled,
                                                  @NotNull final Processor<? super SliceUsage> processor,
                                                  @NotNull final SliceUsage parent) {
    // A local class is used so that the stopped flag can be read after each walk, because
    // processPredecessors alone does not carry the processor's answer back.
    class MyPhpInstructionProcessor extends PhpInstructionProcessor {
      public volatile boolean stopped = false;

      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        PsiElement argument = instruction.getArgument();
        if (argument != null && !handToProcessor(argument, processor, parent)) {
          stopped = true;
          return false;
        }
        return true;
      }
    }

    final MyPhpInstructionProcessor instructionProcessor = new MyPhpInstructionProcessor();
    // Walks backwards from the function's exit point to reach its return instructions. For
    // example, `return $a;` and `return null;` are both reported, while a bare `return;` has no
    // argument and is skipped.
    PhpControlFlowUtil.processPredecessors(functionCalled.getControlFlow().getExitPoint(), true, instructionProcessor);
    if (instructionProcessor.stopped) {
      return false;
    }

    if (functionCalled instanceof Method) {
      final Method methodCalled = (Method)functionCalled;
      // At run time a call may dispatch to an overriding method, so each override inside the
      // parent's scope is walked with the same processor. The callback returns false once stopped
      // is set, which ends the hierarchy walk.
      return PhpClassHierarchyUtils.processOverridingMethods(methodCalled, (classMember, subClass, baseClass) -> {
        if (parent.getScope().contains(classMember)) {
          PhpControlFlowUtil.processPredecessors(classMember.getControlFlow().getExitPoint(), true, instructionProcessor);
          return !instructionProcessor.stopped;
        }

        return true;
      });
    }

    return !instructionProcessor.stopped;
  }

  private static boolean processFieldUsages(@NotNull Field field, @NotNull SliceUsage parent,
                                            @NotNull Processor<? super SliceUsage> processor) {
    // A field's sources are its default value plus every write made through its references.
    PsiElement defaultValue = field.getDefaultValue();

    if (defaultValue != null) {
      final ASTNode nameNode = field.getNameNode();
      if (nameNode != null && !nameNode.equals(defaultValue.getNode())) {
        // skipped when the default value is the field's own name node
        if (!handToProcessor(defaultValue, processor, parent)) return false;
      }
    }

    return processEntityReferences(field, parent, processor);
  }

  /**
   * Searches the references of a field or variable within the parent usage's scope and keeps only
   * PhpReference elements. It reports those that are assignment targets or ++/-- operands. The
   * result is false if the processor stopped the search.
   */
  private static boolean processEntityReferences(@NotNull PhpPsiElement variable,
                                                 @NotNull SliceUsage parent,
                                                 @NotNull Processor<? super SliceUsage> processor) {
    final SearchScope searchScope = parent.getScope().toSearchScope();
    return ReferencesSearch.search(variable, searchScope).forEach(reference -> {
      // Lets a long reference search be cancelled by throwing ProcessCanceledException.
      ProgressManager.checkCanceled();
      final PsiElement element = reference.getElement();
      if (!(element instanceof PhpReference)) {
        return true;
      }

      PhpReference referenceExpression = (PhpReference)element;
      PsiElement parentExpr = referenceExpression.getParent();

      Boolean value = tryHandleAssignmentVariable(referenceExpression, parentExpr, processor, parent);
      if (value != null) return value;

      value = tryHandleUnaryExpression(referenceExpression, parentExpr, processor, parent);
      if (value != null) return value;

      return true;
    });
  }

  /**
   * For `$i++` or `--$i`, the whole unary expression is reported as the place that produces the
   * new value. The reference must be the operand, and null is returned for any other parent.
   */
  @Nullable
  protected static Boolean tryHandleUnaryExpression(PhpPsiElement referenceExpression,
                                                    PsiElement parentExpr,
                                                    @NotNull Processor<? super SliceUsage> processor,
                                                    @NotNull SliceUsage parent) {
    if (parentExpr instanceof UnaryExpression &&
        PhpPsiUtil.isOfType(((UnaryExpression)parentExpr).getOperation(), PhpTokenTypes.opDECREMENT, PhpTokenTypes.opINCREMENT) &&
        referenceExpression.equals(((UnaryExpression)parentExpr).getValue())) {
      return handToProcessor(parentExpr, processor, parent);
    }
    return null;
  }

  @NotNull
  static SliceUsage createSliceUsage(@NotNull PsiElement element, @NotNull SliceUsage parent) {
    // Each usage is linked to its parent usage, so the reported results form a tree rooted at the
    // first usage.
    return new PhpSliceUsage(element, parent);
  }

  @NotNull
  private static SliceUsage createTooComplexDFAUsage(@NotNull PsiElement element, @NotNull SliceUsage parent) {
    // A marker usage reported where data flow cannot be analysed.
    return new SliceTooComplexDFAUsage(element, parent);
  }

  private static boolean processParameterUsages(@NotNull Parameter parameter,
                                                @NotNull SliceUsage parent,
                                                @NotNull Processor<? super SliceUsage> processor) {
    // The default value is a source whenever a call omits the argument, so it is reported first.
    final PsiElement defaultValue = parameter.getDefaultValue();
    if (defaultValue != null) {
      handToProcessor(defaultValue, processor, parent);
    }

    // The declaring function is the nearest enclosing Function. A parameter outside any function
    // has no call sites, so true is returned.
    final Function function = PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF);
    if (function == null) {
      return true;
    }

    // A set keeps each function once, even if the deepest super methods include the function
    // itself or repeat one another.
    Collection<Function> superMethods = new THashSet<>();
    superMethods.add(function);
    if (function instanceof Method) {
      // For example: interface A {public function foo(A $x)}
      // interface B extends A { public function foo(A $x) } - In this case, parameter $x has multiple deepest super methods.
      superMethods.addAll(PhpSliceForwardUtil.findDeepestSuperMethods((Method)function, parent.getScope()));
    }

    boolean isVariadic = parameter.isVariadic();
    // The argument position matches the declaration position. For `foo($a, $b)`, slicing $b gives
    // index 1, and the call `foo(1, 2)` reports 2.
    final int index = ArrayUtil.indexOf(function.getParameters(), parameter);
    assert index != -1;
    
    // Guarded by synchronized because the search lambda may run on more than one thread. It
    // ensures each call site is handled once, even when it is found through several super methods.
    final Set<PsiReference> processed = new THashSet<>();

    Processor<PsiReference> methodReferenceProcessor = (reference) -> {
      ProgressManager.checkCanceled();

      synchronized (processed) {
        if (!processed.add(reference)) return true;
      }

      PsiElement[] parameters = null;
      final PsiElement refElement = reference.getElement();
      // Ordinary and method calls carry their arguments on the reference, while constructor calls
      // `new Foo(...)` carry them on the NewExpression that owns the class reference.
      if (refElement instanceof FunctionReference) {
        parameters = ((FunctionReference)refElement).getParameters();
      }
      else if (refElement instanceof ClassReference) {
        final PsiElement refParent = refElement.getParent();
        if (refParent instanceof NewExpression) {
          parameters = ((NewExpression)refParent).getParameters();
        }
      }

      return handParametersToProcessor(parent, processor, isVariadic, index, parameters);
    };

    for (Function superMethod : superMethods) {
      // An anonymous class constructor has no references to search. Its arguments are the
      // parameter list written after `new class(...)`, which is a child of the class element.
      if (isAnonymousClassConstructor(superMethod)) {
        PhpClass containingClass = ((Method)superMethod).getContainingClass();
        assert containingClass != null;
        ParameterList parameterList = (ParameterList)PhpPsiUtil.getChildOfType(containingClass, PhpElementTypes.PARAMETER_LIST);
        if (parameterList == null) continue;

        if (!handParametersToProcessor(parent, processor, isVariadic, index, parameterList.getParameters())) {
          return false;
        }

        continue;
      }

      if (!ReferencesSearch.search(superMethod, parent.getScope().toSearchScope(), true).forEach(methodReferenceProcessor)) return false;
    }

    return true;
  }

  /**
   * True only for the constructor of an anonymous class.
   */
  private static boolean isAnonymousClassConstructor(Function function) {
    if (function instanceof Method) {
      Method method = (Method)function;
      PhpClass containingClass = method.getContainingClass();

      return containingClass != null && containingClass.isAnonymous() && method.getMethodType(false) == Method.MethodType.CONSTRUCTOR;
    }

    return false;
  }

  private static boolean handParametersToProcessor(@NotNull SliceUsage parent,
                                                   @NotNull Processor<? super SliceUsage> processor,
                                                   boolean isVariadic, int index, PsiElement[] parameters) {
    // No argument list, or fewer arguments than the index, means the call relies on the default
    // value, which was already reported, so nothing more is done.
    if (parameters == null) return true;
    if (index >= parameters.length) return true;

    // A variadic parameter takes every argument from its position onward. For `f($a, ...$rest)`
    // called as `f(1, 2, 3)`, index 1 reports both 2 and 3.
    if (isVariadic) {
      for (int i = index; i < parameters.length; i++) {
        final PsiElement passExpression = parameters[i];
        if (!handToProcessor(passExpression, processor, parent)) return false;
      }
      return true;
    }

    final PsiElement passExpression = parameters[index];
    return handToProcessor(passExpression, processor, parent);
  }
}
