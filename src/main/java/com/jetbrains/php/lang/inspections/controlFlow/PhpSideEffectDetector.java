/*
 * Decides conservatively whether a PHP PSI element might change program state by walking it with a
 * visitor that keeps a stack of booleans. Each process call pushes true (assume a side effect)
 * before visiting; visitor methods for harmless constructs replace that entry with false and
 * recurse into their operands, while any construct without such a method keeps true. Once the top
 * entry is true every later process call returns at once, so the first side effect found stops the
 * walk and the public entry points read the leftover true. Three flags shape the verdict:
 * resolving globally or only locally, whether local variables count as program state, and whether
 * purity that touches the global scope is accepted.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.BooleanStack;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.PhpArrayOffsetMethodsReferenceContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpNoReturnProvider;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpEval;
import com.jetbrains.php.lang.psi.elements.PhpExit;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArguments;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpTriviallyPureFunctionsIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only static entry points are public; each public check builds a fresh MyVisitor, because its
 * visited set, depth and stack hold the state of one walk.
 */
public class PhpSideEffectDetector {
  public static final int VERSION = 16;
  
  public static final String PURE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Pure";

  /**
   * A dynamic class name typed as mixed or string could name any class, so such a type rules out
   * proving every possible constructor pure.
   */
  @NotNull
  private static final PhpType AMBIGUOUS_DYNAMIC_CONSTUCTOR_TYPE = PhpType.or(PhpType.MIXED, PhpType.STRING);

  /**
   * A clean walk pops everything it pushed and leaves the stack empty; an aborted walk leaves a
   * true on top, possibly above parents' false entries, so entries are popped until a true turns
   * up.
   */
  private static boolean canContainSideEffect(@Nullable PsiElement element, @NotNull MyVisitor visitor) {
    process(element, visitor);
    while (visitor.myCanContainSideEffect.size() > 0) {
      if (visitor.myCanContainSideEffect.pop()) {
        return true;
      }
    }
    return false;
  }

  private static class MyVisitor extends PhpElementVisitor {
    private final boolean myGlobal;
    private final boolean myLocalScopeIsPartOfProgramState;
    private final boolean myGlobalScopeFunctionsAllowed;

    private final Collection<PsiElement> visited = new HashSet<>();
    private int depth = 0;
    /**
     * One entry per element being processed: true means "may have a side effect", and it stays
     * true unless the element's visitor method clears it.
     */
    private final BooleanStack myCanContainSideEffect = new BooleanStack();

    private MyVisitor(boolean global, boolean localScopeIsPartOfProgramState, boolean globalScopeFunctionsAllowed) {
      myGlobal = global;
      myLocalScopeIsPartOfProgramState = localScopeIsPartOfProgramState;
      myGlobalScopeFunctionsAllowed = globalScopeFunctionsAllowed;
    }

    /**
     * Replaces the entry that process pushed for the current element, so it must be called before
     * recursing into children, whose entries sit above it.
     */
    private void notContainSideEffects() {
      myCanContainSideEffect.pop();
      myCanContainSideEffect.push(false);
    }
    
    private void containSideEffects() {
      myCanContainSideEffect.pop();
      myCanContainSideEffect.push(true);
    }

    @Override
    public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
      notContainSideEffects();
    }

    @Override
    public void visitPhpVariable(Variable variable) {
      notContainSideEffects();
    }

    @Override
    public void visitPhpUnaryExpression(UnaryExpression expr) {
      // For ++/-- only the target matters: `$i++` on a plain local with local scope excluded has
      // no side effect, while `$_GET['n']++` keeps true because superglobals are program state;
      // the operand is not processed further.
      if (PhpCodeInsightUtil.isIncrementOrDecrementExpression(expr)) {
        PhpPsiElement value = expr.getValue();
        while (value instanceof UnaryExpression) {
          value = ((UnaryExpression)value).getValue();
        }
        if (!partOfProgramState(value)) {
          notContainSideEffects();
        }
        return;
      }
      
      // Other unary operators are harmless in themselves but their operand may not be, e.g.
      // `-f()`.
      notContainSideEffects();
      process(expr.getValue());
    }

    @Override
    public void visitPhpParenthesizedExpression(ParenthesizedExpression expression) {
      notContainSideEffects();
      process(expression.extract());
    }

    @Override
    public void visitPhpExpression(PhpExpression expression) {
      // A backtick shell command returns with the pushed true, so it always counts as a side
      // effect.
      if (PhpPsiUtil.isOfType(expression, PhpElementTypes.SHELL_COMMAND)) {
        return;
      }

      notContainSideEffects();

      if (PhpPsiUtil.isOfType(expression, PhpElementTypes.EXPRESSION)) {
        process(expression.getFirstPsiChild());
      }
    }

    @Override
    public void visitPhpBinaryExpression(BinaryExpression expression) {
      notContainSideEffects();
      process(expression.getLeftOperand());
      process(expression.getRightOperand());
    }

    @Override
    public void visitPhpTernaryExpression(TernaryExpression expression) {
      notContainSideEffects();
      process(expression.getCondition());
      // A short ternary `a ?: b` has no separate true branch; processing it would hit a null
      // element, which counts as a side effect.
      if (!expression.isShort()) {
        process(expression.getTrueVariant());
      }
      process(expression.getFalseVariant());
    }

    @Override
    public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
      notContainSideEffects();
      process(matchExpression.getArgument());

      // Every arm's conditions and body are walked because any arm may run.
      for (var arm : ((PhpMatchExpressionImpl)matchExpression).getAllMatchArms()) {
        for (PhpExpression condition : arm.getConditions()) {
          process(condition);
        }
        process(arm.getBodyExpression());
      }
    }

    @Override
    public void visitPhpClassConstantReference(ClassConstantReference constantReference) {
      notContainSideEffects();
    }

    @Override
    public void visitPhpFieldReference(FieldReference fieldReference) {
      notContainSideEffects();
      // Reading a field is treated as harmless; only the object expression, e.g. `f()` in
      // `f()->x`, can contribute a side effect.
      process(fieldReference.getClassReference());
    }

    @Override
    public void visitPhpConstantReference(ConstantReference reference) {
      notContainSideEffects();
    }

    @Override
    public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
      notContainSideEffects();
      // Hash elements are visited as pairs; plain values are wrapped, so their first child is the
      // actual expression.
      for (PhpPsiElement child : ArrayCreationExpressionImpl.children(expression)) {
        if (child instanceof ArrayHashElement) {
          process(child);
        }
        else {
          process(child.getFirstPsiChild());
        }
      }
    }

    @Override
    public void visitPhpArrayHashElement(ArrayHashElement arrayHashElement) {
      notContainSideEffects();
      process(arrayHashElement.getKey());
      process(arrayHashElement.getValue());
    }

    @Override
    public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
      notContainSideEffects();
      process(expression.getValue());
      process(expression.getIndex());

      // Offset access on an ArrayAccess implementation (or an unknown non-array value) may run user code
      if (!myCanContainSideEffect.peek()) {
        // Only checked when value and index were clean. In global mode `$obj['k']` counts when any
        // resolved class implements ArrayAccess; in local mode any known non-array type counts,
        // while an empty type is accepted.
        PhpType type = new PhpType().add(expression.getValue());
        Project project = expression.getProject();
        if ((myGlobal && ContainerUtil.exists(type.global(project).getTypes(), fqn -> implementsArrayAccess(project, fqn))) ||
            (!myGlobal && !type.isEmpty() && !PhpType.isArray(type))) {
          containSideEffects();
        }
      }
    }

    private static boolean implementsArrayAccess(Project project, String fqn) {
      // An FQN may map to several classes; one ArrayAccess implementation is enough.
      return ContainerUtil.exists(PhpIndex.getInstance(project).getAnyByFQN(fqn),
                                  phpClass -> PhpArrayOffsetMethodsReferenceContributor.isImplementsArrayAccess(phpClass));
    }

    @Override
    public void visitPhpArrayIndex(ArrayIndex arrayIndex) {
      notContainSideEffects();
      PhpPsiElement value = arrayIndex.getValue();
      // `$a[]` has no index; skipping it matters because process(null) would count as a side
      // effect.
      if (value != null) {
        process(value);
      }
    }

    @Override
    public void visitPhpMethodReference(MethodReference reference) {
      notContainSideEffects();
      process(reference.getClassReference());

      // If the object expression already had a side effect, the call's own purity is not checked;
      // otherwise visitPhpFunctionCall rewrites this same stack entry.
      if (!hasSideEffect(this)) {
        visitPhpFunctionCall(reference);
      }
    }

    @Override
    public void visitPhpFunctionCall(FunctionReference reference) {
      // A pure call still counts in global mode when the function is marked as never returning;
      // parameters are then walked, so `strlen(f())` depends on `f()`.
      if (isPure(reference) &&
          (!myGlobal || !PhpNoReturnProvider.customNoReturn(reference))) {
        notContainSideEffects();
        for (PsiElement parameter : reference.getParameters()) {
          process(parameter);
        }
      }
      else {
        containSideEffects();
      }
    }

    @Override
    public void visitPhpNewExpression(NewExpression expression) {
      ClassReference classReference = expression.getClassReference();
      // Without a class reference the pushed true stays.
      if (classReference == null) return;

      PhpPsiElement child = classReference.getFirstPsiChild();
      Project project = expression.getProject();
      // Three ways to accept `new`: the class reference resolves to pure targets, a variable class
      // name (global mode) whose possible classes all have pure constructors, or a known pure
      // standard library constructor (local mode).
      if (isPure(classReference) ||
          // A class name held in a variable is accepted when every possible class has pure constructors
          ((child instanceof Variable) && myGlobal &&
           pureConstructorsAcrossHierarchy(project,
                                           new PhpType().add(child)
                                                        .global(project))) ||
          // Standard library constructors known to be pure
          (!myGlobal && PhpCodeInsightUtil.isStdPureConstructor(expression))) {
        notContainSideEffects();
        for (PsiElement parameter : expression.getParameters()) {
          process(parameter);
        }
      }
    }

    private boolean pureConstructorsAcrossHierarchy(Project project, PhpType type) {
      // Example: for `$c` typed `\A|\B`, both FQNs must resolve and A, B and all their subclasses
      // need pure constructors; an unknown, mixed or string component gives false at once.
      if (!type.hasUnknown() && !PhpType.intersects(type, AMBIGUOUS_DYNAMIC_CONSTUCTOR_TYPE) && !type.isEmpty()) {
        PhpIndex index = PhpIndex.getInstance(project);
        List<Collection<PhpClass>> classes = type.getTypes()
                                                 .stream()
                                                 .filter(Predicate.not(PhpType::isNotExtendablePrimitiveType))
                                                 .map(index::getAnyByFQN)
                                                 .collect(Collectors.toList());
        // An FQN that matches no class could be anything, so it fails the whole check.
        if (ContainerUtil.exists(classes, Collection::isEmpty)) return false;
        return classes.stream().flatMap(Collection::stream).allMatch(this::pureConstructorsAcrossHierarchy);
      }
      return false;
    }

    private boolean pureConstructorsAcrossHierarchy(@NotNull PhpClass c) {
      return hasPureConstructor(c) &&
             ContainerUtil.all(PhpIndex.getInstance(c.getProject()).getAllSubclasses(c.getFQN()),
                               subclass -> hasPureConstructor(subclass));
    }

    /**
     * A class without its own constructor is accepted here; only a declared constructor is checked
     * for purity.
     */
    private boolean hasPureConstructor(@NotNull PhpClass c) {
      Method ownConstructor = c.getOwnConstructor();
      return ownConstructor == null || isPure(ownConstructor);
    }

    @Override
    public void visitPhpElement(PhpPsiElement element) {
      // Fallback: statements are walked through their arguments or children, while other element
      // kinds are accepted without looking inside.
      notContainSideEffects();
      if (element instanceof Statement) {
        PsiElement[] elements = element instanceof StatementWithArguments
                                ? ((StatementWithArguments)element).getArguments()
                                : element.getChildren();
        for (PsiElement child : elements) {
          process(child);
        }
      }
    }

    @Override
    public void visitPhpReturn(PhpReturn returnStatement) {
      notContainSideEffects();
      // A bare `return;` has a null argument, which process counts as a side effect.
      process(returnStatement.getArgument());
    }

    @Override
    public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
      checkAssignment(assignmentExpression);
    }

    @Override
    public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
      // Writing to any program-state target, e.g. `[$this->a, $b] = ...` with the field on shared
      // state, keeps true; otherwise only the value is walked, not the targets.
      for (PhpPsiElement variable : multiassignmentExpression.getVariables()) {
        if (partOfProgramState(variable)) {
          return;
        }
      }

      notContainSideEffects();

      process(multiassignmentExpression.getValue());
    }

    @Override
    public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
      checkAssignment(expression);
    }
    
    @Override
    public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
      // Always has side effects
    }

    @Override
    public void visitPhpEval(PhpEval element) {
      // Always has side effects
    }

    @Override
    public void visitPhpEchoStatement(PhpEchoStatement echoStatement) {
      // Always has side effects
    }

    @Override
    public void visitPhpPrint(PhpPrintExpression printExpression) {
      // Always has side effects
    }
    
    @Override
    public void visitPhpUnset(PhpUnset unsetStatement) {
      // Always has side effects
    }

    @Override
    public void visitPhpExit(PhpExit exitExpression) {
      // Always has side effects
    }

    @Override
    public void visitPhpGlobal(Global globalStatement) {
      // Always has side effects
    }

    @Override
    public void visitPhpStaticStatement(PhpStaticStatement staticStatement) {
      // Always has side effects
    }

    @Override
    public void visitPhpInclude(Include include) {
      // Always has side effects
    }

    @Override
    public void visitPhpYield(PhpYield element) {
      // Always has side effects
    }

    @Override
    public void visitPhpConstant(Constant constant) {
      // Always has side effects
    }
    
    @Override
    public void visitPhpIsset(PhpIsset issetExpression) {
      notContainSideEffects();
      for (PhpExpression variable : issetExpression.getVariables()) {
        process(variable);
      }
    }

    /**
     * `$x = g()` with $x outside program state depends only on `g()`; the target is still
     * processed so an ArrayAccess offset write gets its type check.
     */
    private void checkAssignment(AssignmentExpression assignmentExpression) {
      PhpPsiElement variable = assignmentExpression.getVariable();
      if (partOfProgramState(variable)) {
        return;
      }

      notContainSideEffects();

      process(variable);
      process(assignmentExpression.getValue());
    }

    private void process(PsiElement element) {
      PhpSideEffectDetector.process(element, this);
    }

    /**
     * Calls on null or unresolved references are never pure: resolution must yield at least one
     * target and every target must be a class or a pure function.
     */
    private boolean isPure(@Nullable PhpReference element) {
      if (element == null) {
        return false;
      }

      if (element instanceof FunctionReference && !myGlobal &&
          PhpCodeInsightUtil.isStdPureFunction((FunctionReference)element, myGlobalScopeFunctionsAllowed)) {
        return true;
      }

      if (!myGlobal && element instanceof MethodReference && !PhpLangUtil.isThisReference(((MethodReference)element).getClassReference())) {
        // Without global resolve only calls on $this are checked
        return false;
      }

      Collection<? extends PsiElement> resolve;
      if (myGlobal) {
        // Null elements from multiResolve fail the instanceof tests below, making the reference
        // impure.
        resolve = ContainerUtil.map(element.multiResolve(false), result -> result.getElement());
      }
      else {
        resolve = element.resolveLocal();
      }

      return !resolve.isEmpty() && ContainerUtil.all(resolve, r -> r instanceof PhpClass || (r instanceof Function && isPure((Function)r)));
    }

    private boolean isPure(Function function) {
      return isPure(function, new HashSet<>());
    }

    private boolean isPure(Function function, Collection<Function> visited) {
      // The set guards against override cycles: a function reached a second time is reported
      // impure.
      if (!visited.add(function)) return false;
      // `#[Pure]` is enough unless it is `#[Pure(true)]` (uses global scope) and global-scope
      // functions are not allowed.
      if (ContainerUtil.exists(function.getAttributes(PURE_ATTRIBUTE_FQN), attr -> myGlobalScopeFunctionsAllowed || !isUsingGlobalScope(attr))) {
        return true;
      }
      if (myGlobal) {
        PhpTriviallyPureFunctionsIndex.PurityType purityType = PhpTriviallyPureFunctionsIndex.getPurity(function);
        // With global-scope functions allowed, anything the index does not mark NOT_PURE passes;
        // otherwise only PURE_LOCAL passes.
        if (myGlobalScopeFunctionsAllowed
            ? purityType != PhpTriviallyPureFunctionsIndex.PurityType.NOT_PURE
            : purityType == PhpTriviallyPureFunctionsIndex.PurityType.PURE_LOCAL) {
          Ref<Boolean> pure = new Ref<>(true);
          // A call on a non-constructor method may dispatch to an override, so every overriding
          // method must also be pure, sharing the same visited set.
          if (pure.get() && function instanceof Method && ((Method)function).getMethodType(false) != Method.MethodType.CONSTRUCTOR) {
            PhpClassHierarchyUtils.processOverridingMethods((Method)function, (member, subClass, baseClass) -> {
              if (!isPure(member, visited)) {
                pure.set(false);
              }
              // Returning false from the processor ends the walk once an impure override is seen.
              return pure.get();
            });
          }
          return pure.get();
        }
      }

      // In local mode a function without an accepted `#[Pure]` attribute is impure.
      return false;
    }

    /**
     * True when writing to the element changes state visible outside the analysed code; array
     * writes are judged by their base, so `$a['k']` counts like `$a`.
     */
    protected boolean partOfProgramState(PsiElement variable) {
      if (variable instanceof ArrayAccessExpression) {
        return partOfProgramState(((ArrayAccessExpression)variable).getValue());
      }

      if (variable instanceof Variable) {
        return myLocalScopeIsPartOfProgramState ||
               PhpLangUtil.isSuperGlobal(StringUtil.notNullize(((Variable)variable).getName()));
      }

      if (variable instanceof FieldReference) {
        PsiElement classReference = variable;
        while (classReference instanceof FieldReference) {
          // Any static field in the chain, e.g. `$o->p::$s`, is class-level state.
          if (((FieldReference)classReference).isStatic()) {
            return true;
          }
          classReference = ((FieldReference)classReference).getClassReference();
        }

        if (classReference instanceof FunctionReference) {
          // The object returned by a call may be shared state
          return true;
        }

        // Writes to `$this->x` inside a constructor count only when local scope is program state.
        if (PhpLangUtil.isThisReference(classReference)) {
          Method method = PhpPsiUtil.getParentByCondition(variable, Method.INSTANCEOF);
          if (method != null && method.getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
            return myLocalScopeIsPartOfProgramState;
          }
        }

        if (myLocalScopeIsPartOfProgramState) return partOfProgramState(classReference);
        // Example: for `$o = new Foo(); $o->x = 1;` the base `$o` is re-checked by a visitor that
        // treats variables as state but exempts ones just created, so the write is accepted; if
        // `$o` were a parameter it would count.
        return createVisitorWithoutLocalScope().partOfProgramState(classReference);
      }

      return false;
    }

    private MyVisitor createVisitorWithoutLocalScope() {
      // The override applies to every recursive call, since partOfProgramState is virtual, so
      // nested chains like `$o->a->b` are judged the same way.
      return new MyVisitor(myGlobal, true, myGlobalScopeFunctionsAllowed) {
        @Override
        protected boolean partOfProgramState(PsiElement variable) {
          boolean res = super.partOfProgramState(variable);
          if (res && variable instanceof Variable && variableRefersToInitInLocalScope((Variable)variable)) {
            return false;
          }
          return res;
        }
      };
    }

    private boolean variableRefersToInitInLocalScope(Variable variable) {
      // Without a control-flow access instruction for the variable, nothing proves it fresh.
      PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
      if (instruction == null) {
        return false;
      }

      // True only if the nearest previous write unambiguously assigned a `new` or `clone` result
      Ref<@Nullable Boolean> res = new Ref<>(null);
      Ref<@NotNull Boolean> ambiguity = new Ref<>(false);
      PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          // Once a write has produced false, the next access seen ends the walk so false is kept.
          if (res.get() == Boolean.FALSE) {
            return false;
          }

          PhpAccessInstruction.Access access = instruction.getAccess();
          // A read through a reference, or in local mode any read, means the object may be shared,
          // so freshness can't be shown.
          if (myGlobal ? access.isReadRef() : ((PhpAccessVariableInstructionImpl)instruction).isReadOrReadRefAccessLocalAware()) {
            ambiguity.set(true);
            return false;
          }

          if (access.isWrite()) {
            PsiElement value = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
            // The first write decides: `new Foo()` or `clone $x` gives true, anything else false.
            res.set(value instanceof NewExpression || isClone(value));
            return false;
          }

          return super.processAccessVariableInstruction(instruction);
        }

        @Override
        public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
          // Reaching the entry point means some path has no assignment, e.g. a parameter, so the
          // value may come from outside.
          ambiguity.set(true);
          return super.processEntryPointInstruction(instruction);
        }
      });
      
      return !ambiguity.get() && res.get() == Boolean.TRUE;
    }

    private static boolean isClone(@Nullable PsiElement value) {
      return value instanceof UnaryExpression && PhpPsiUtil.isOfType(((UnaryExpression)value).getOperation(), PhpTokenTypes.kwCLONE);
    }
  }

  private static void process(@Nullable PsiElement element, @NotNull MyVisitor visitor) {
    // After a side effect is found nothing more is visited or pushed.
    if (hasSideEffect(visitor)) {
      return;
    }
    
    // Pushed before visiting, so any construct whose visitor method never clears it counts as a
    // side effect.
    visitor.myCanContainSideEffect.push(true);
    visitor.depth++;
    // A null element or nesting beyond 200 levels leaves true on the stack, failing
    // conservatively.
    if (element == null || visitor.depth > 200) return;

    // An element seen before also returns with true, which also stops cycles.
    if (!visitor.visited.add(element)) {
      return;
    }

    element.accept(visitor);

    // On a side effect the true entry and depth are left as they are, so callers up the chain
    // stop.
    if (visitor.myCanContainSideEffect.peek()) return;
    visitor.myCanContainSideEffect.pop();
    visitor.depth--;
  }

  private static boolean hasSideEffect(@NotNull MyVisitor visitor) {
    // An empty stack means nothing has been found yet.
    return !visitor.myCanContainSideEffect.isEmpty() && visitor.myCanContainSideEffect.peek();
  }

  public static boolean canContainSideEffect(@Nullable PsiElement element) {
    // Defaults to global resolve.
    return canContainSideEffect(element, true);
  }

  public static boolean canContainSideEffect(@Nullable PsiElement element, boolean global) {
    // Defaults: local variables count as program state and `#[Pure(true)]` functions are not
    // accepted.
    return canContainSideEffect(element, global, true, false);
  }

  public static boolean canContainSideEffect(@Nullable PsiElement element, 
                                             boolean global, 
                                             boolean variablesArePartOfProgramState,
                                             boolean globalScopeFunctionsAllowed) {
    return canContainSideEffect(element, new MyVisitor(global, variablesArePartOfProgramState, globalScopeFunctionsAllowed));
  }

  public static boolean hasPureAttribute(@NotNull Function function) {
    // Any `#[Pure]` attribute counts, whatever its argument.
    return !function.getAttributes(PURE_ATTRIBUTE_FQN).isEmpty();
  }

  public static boolean isUsingGlobalScope(@NotNull PhpAttribute pureAttribute) {
    List<PhpExpectedFunctionArgument> values = pureAttribute.getArgumentsValues();
    // Example: `#[Pure(true)]` gives true; `#[Pure]` or `#[Pure(false)]` gives false.
    return !values.isEmpty() && PhpLangUtil.equalsConstantNames(values.get(0).getValue(), "\\true");
  }
}
