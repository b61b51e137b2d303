/*
 * Infers the PHP type of one variable at a given control-flow instruction by walking that
 * instruction's predecessors backward and collecting what reaches it. A write to the same-named
 * variable records a type taken from the assigned value, with special handling for postfix, shift,
 * bitwise and self-referencing assignments, and usually ends that path. Reaching the entry point
 * adds a type from the parameter, the closure use list, the enclosing class for $this, or a
 * superglobal. Conditions and switch cases are run through a separate DFA analyzer, and the
 * narrowed types are merged in getType. The static inferType methods run the walk, then reconcile
 * by-reference aliases and DFA type-state processors.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCaseConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpBaseCaseConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionWithInversedEx;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpReplaceNullFalseWithArrayTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpUnaryInfixPostfixTP;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVariableInferredTypeAnalyzerProcessor extends PhpTypeAnalyzerProcessor implements PhpInstructionExplicitStopListener {

  /**
   * Adjuster chosen by doProcessArrayAccess for a single-level index write to the variable, such
   * as $a[1] = x.
   */
  private static final Function<PhpType, PhpType> REPLACE_NULL_FALSE_WITH_ARRAY = PhpReplaceNullFalseWithArrayTypeProvider::replaceNullFalseWithArray;
  /**
   * Set when the variable's origin cannot be tied to a declaration: file scope, an unrecognised
   * scope holder, or no parameter with the variable's name.
   */
  private boolean myAmbiguous;
  /**
   * Adjuster chosen for writes nested two or more index levels deep, such as $a[1][2] = x.
   */
  private static final Function<PhpType, PhpType> ADD_ARRAY = ((Function<PhpType, PhpType>)PhpReplaceNullFalseWithArrayTypeProvider::exchangeNullWithArray);

  @NotNull
  private final Variable myVariable;
  @NotNull
  private final CharSequence myVariableName;
  @NotNull
  private final PhpScopeHolder myScopeHolder;
  /**
   * Every instruction passed to processInstruction; the self-assignment read branch uses it so an
   * instruction already seen is not taken as a type source.
   */
  private final HashSet<PhpInstruction> myVisited;
  /**
   * True only when the starting instruction is a variable access of ReadOrReadRef kind; it gates
   * the self-assignment read branch.
   */
  private final boolean myOriginalReadOrReadRef;
  private final PhpInstruction myOriginalInstruction;
  /**
   * Null until a write through an index on this variable is seen; from then on it reshapes types
   * taken from accesses and from the parameter.
   */
  private Function<PhpType, PhpType> myArrayAccessTypeAdjuster;

  /**
   * Keyed by condition or case instruction; holds the union of the non-empty types the DFA
   * analyzer narrowed the variable to on that branch.
   */
  private final Map<PhpInstructionWithInversedEx, PhpType> myComputedDFAStateTypes = new HashMap<>();
  /**
   * Condition instructions for which the analyzer produced no entry for the variable; a computed
   * entry whose inverse instruction is in here is treated as uncertain.
   */
  private final Collection<PhpInstructionWithInversedEx> myNonComputedDFAStates = new HashSet<>();
  /**
   * Operands of logical conditions already analysed as part of an enclosing condition, so their
   * own condition instructions are not analysed again.
   */
  private final Collection<PsiElement> myProcessedInnerConditions = new HashSet<>();
  /**
   * Types from by-reference reads, unioned into a non-empty result by getType.
   */
  private final PhpType myTypeFromExplicitPassByRef = new PhpType();
  private boolean myAssignedByRef = false;
  private boolean myTraversalWasTerminated = false;
  /**
   * Set when any same-named access of ReadOrReadRef kind is met; it blocks the array adjuster on
   * the parameter type.
   */
  private boolean myReadOrOreadRefAccessExists = false;

  public boolean isAmbiguous() {
    return myAmbiguous;
  }

  /**
   * Only stores state; the walk itself starts in inferType, which hands this processor to
   * PhpControlFlowUtil.processPredecessors from originalInstruction.
   */
  public PhpVariableInferredTypeAnalyzerProcessor(@NotNull Variable variable, @NotNull CharSequence variableName, @NotNull PhpScopeHolder scopeHolder,
                                                  PhpInstruction originalInstruction) {
    myVariable = variable;
    myVariableName = variableName;
    myScopeHolder = scopeHolder;
    myVisited = new HashSet<>();
    myOriginalInstruction = originalInstruction;
    myOriginalReadOrReadRef = myOriginalInstruction instanceof PhpAccessVariableInstruction
                              && (((PhpAccessVariableInstruction)myOriginalInstruction).getAccess() instanceof PhpAccessInstruction.ReadOrReadRefAccess);
  }

  @Override
  public boolean processInstruction(PhpInstruction instruction) {
    // Recorded before delegating, so the visited set also holds instructions whose handlers end
    // the walk.
    myVisited.add(instruction);
    return super.processInstruction(instruction);
  }

  /**
   * Handles only other Variable elements with the tracked name; the anchor being inferred is
   * skipped. A return of false ends the walk along this path, so the nearest reaching write
   * supplies the type, while true lets earlier code contribute too.
   */
  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    if (instruction.getAnchor() != myVariable) {
      if (myVariableName.equals(instruction.getVariableName())) {
        PhpPsiElement curAnchor = instruction.getAnchor();
        if (curAnchor instanceof Variable) {
          PhpAccessInstruction.Access access = instruction.getAccess();
          if (access instanceof PhpAccessInstruction.ReadOrReadRefAccess) {
            myReadOrOreadRefAccessExists = true;
          }
          final PsiElement parent = curAnchor.getParent();
          if (access.isWrite() || access.isWriteRef()) {
            // Marks $x = &$y, where the tracked variable takes a reference to another variable;
            // inferType then follows the alias.
            if (!myAssignedByRef && access.isWriteRef() && assignmentByRef(curAnchor)) {
              myAssignedByRef = true;
            }
            // For $i++ or $i-- the result type comes from the postfix type provider rather than
            // from an assigned value.
            if (parent instanceof UnaryExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.POSTFIX_EXPRESSION)) {
              setType(PhpUnaryInfixPostfixTP.getType((UnaryExpression)parent));
              super.processAccessVariableInstruction(instruction);
              return false;
            }
            // A value that mentions the variable itself, such as $a = $a . 'x' or a recursive
            // shape, would loop back into this inference, so mixed is recorded and the walk
            // continues.
            if (((PhpAccessVariableInstructionImpl)instruction).assignedValueContainsVariable(myVariable)) {
              setType(PhpType.MIXED);
              return true;
            }
            PhpType assignedType = getType(instruction);
            // Shift assignments such as $a <<= 2 always yield an integer, whatever the right side
            // is.
            if (isSelfAssignmentVariable(curAnchor, TokenSet.create(PhpTokenTypes.opSHIFT_LEFT_ASGN, PhpTokenTypes.opSHIFT_RIGHT_ASGN))) {
              setType(PhpType.INT);
            }
            else if (isSelfAssignmentVariable(curAnchor, PhpTokenTypes.tsBIT_ASGN_OPS)) {
              addBitwiseAssignedType(assignedType);
            }
            else {
              setType(assignedType);
              // An assignment whose type could not be resolved still counts as a definition, so
              // mixed stands in for it.
              if (assignedType.isEmpty()) setType(PhpType.MIXED);
            }
            SelfAssignmentExpression expression = ObjectUtils.tryCast(parent, SelfAssignmentExpression.class);
            // Plain assignments, .=, bitwise and ??= fully define the new value and end the path.
            // Other compound forms such as += fall through and keep walking, so the types of
            // earlier writes are collected as well.
            if (expression == null ||
                expression.getOperationType() == PhpTokenTypes.opCONCAT_ASGN ||
                PhpTokenTypes.tsBIT_ASGN_OPS.contains(expression.getOperationType()) ||
                isCoalesceSelfAssignmentVariable(curAnchor)) {
              super.processAccessVariableInstruction(instruction);
              return false;
            }
          }
          else if (!(access instanceof PhpAccessInstruction.ReadOrReadRefAccess) && access.isReadRef() &&
                   !PhpLangUtil.isThisReference(curAnchor)) {
            // The variable is the right side of $y = &$x, so it shares storage with $y and
            // inferType resolves the alias afterwards.
            if (isAssignedByRef(curAnchor)) {
              myAssignedByRef = true;
            }
            else {
              myTypeFromExplicitPassByRef.add(getTypeFromReadRefAccess((Variable)curAnchor));
            }
          }
          else if (parent instanceof SelfAssignmentExpression && myOriginalReadOrReadRef &&
                   (access instanceof PhpAccessInstruction.ReadOrReadRefAccess || access.isRead()) &&
                   myOriginalInstruction.num() > instruction.num() && !myVisited.contains(instruction)) {
            super.processAccessVariableInstruction(instruction);
            processAccessInstruction(instruction);
            return false;
          }
        }
      }
    }
    super.processAccessVariableInstruction(instruction);
    return true;
  }

  /**
   * Traced cases: a string operand records string only; an int operand records int; string|int
   * records string and int; an operand whose types are all unresolved records int and then string.
   */
  private void addBitwiseAssignedType(PhpType assignedType) {
    if (PhpType.intersects(assignedType, PhpType.STRING)) {
      setType(PhpType.STRING);
    }
    if (!PhpType.STRING.equals(assignedType)) {
      setType(PhpType.INT);
      if (ContainerUtil.all(assignedType.getTypes(), PhpType::isUnresolved)) {
        setType(PhpType.STRING);
      }
    }
  }

  @Override
  public void handleExplicitTraversalTermination() {
    myTraversalWasTerminated = true;
  }

  /**
   * True for the left side of $x = &$y when the right side is a plain Variable.
   */
  private static boolean assignmentByRef(PhpPsiElement curAnchor) {
    final AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(curAnchor, AssignmentExpression.INSTANCEOF);
    return assignment != null && PhpWorkaroundUtil.isAssignByReference(assignment) &&
           assignment.getVariable() == curAnchor && assignment.getValue() instanceof Variable;
  }

  /**
   * Falls back to mixed when the variable is not bound by a closure use list, since the
   * by-reference callee may store anything.
   */
  private PhpType getTypeFromReadRefAccess(Variable anchor) {
    final PhpType typeFromUsedByRef = getTypeFromUsedByRef(anchor);
    if (typeFromUsedByRef != null) {
      return typeFromUsedByRef;
    }
    return PhpType.MIXED;
  }

  /**
   * True when the anchor is the right side of a by-reference assignment whose left side is a
   * Variable, as for $x in $y = &$x.
   */
  private static boolean isAssignedByRef(PsiElement anchor) {
    AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(anchor, AssignmentExpression.INSTANCEOF);
    if (assignment != null &&
        PhpWorkaroundUtil.isAssignByReference(assignment) &&
        assignment.getValue() == anchor) {
      return assignment.getVariable() instanceof Variable;
    }
    return false;
  }

  public boolean isAssignedByRef() {
    return myAssignedByRef;
  }

  /**
   * Returns null when the variable is not inside a closure or is not listed in its use clause.
   */
  private PhpType getTypeFromUsedByRef(Variable variable) {
    com.jetbrains.php.lang.psi.elements.Function closure =
      PhpPsiUtil.getParentByCondition(variable, com.jetbrains.php.lang.psi.elements.Function.INSTANCEOF);
    if (closure != null && closure.isClosure() && PhpPsiUtil.getUsedVariables(closure).contains(variable)) {
      // the variable is bound by the closure's use list: infer its type at the closure's exit point
      PhpExitPointInstruction exitPoint = closure.getControlFlow().getExitPoint();
      // A fresh processor is needed because each one keeps its own visited set and collected type.
      return inferType(variable, variable.getNameCS(), myScopeHolder, exitPoint,
                       new PhpVariableInferredTypeAnalyzerProcessor(variable, variable.getNameCS(), myScopeHolder, exitPoint));
    }
    return null;
  }

  @Override
  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    super.processEntryPointInstruction(instruction);
    // $this outside a method gets no type from here.
    if (PhpLangUtil.isThisReference(myVariableName) && !(myScopeHolder instanceof Method)) {
      return false;
    }
    if (PhpLangUtil.isSuperGlobal(myVariableName.toString())) {
      setType(PhpType.ARRAY);
      return false;
    }
    // At file scope the variable may be set by including code, so a lazy signature keyed by its
    // name is recorded and the result is flagged ambiguous.
    if (myScopeHolder instanceof PhpFile) {
      if (!PhpLangUtil.isThisReference(myVariableName)) {
        setType(new PhpType().add(PhpTypeSignatureKey.VARIABLE.sign(myVariableName)));
      }
      myAmbiguous = true;
      return false;
    }
    if (myScopeHolder instanceof Method) {
      Method method = (Method)myScopeHolder;
      // In a non-static method $this resolves to the enclosing class; without one found, nothing
      // is recorded.
      if (PhpLangUtil.isThisReference(myVariableName) && !method.isStatic()) {
        PhpClass aClass = PhpPsiUtil.getParentByCondition(method, true, PhpClass.INSTANCEOF);
        if (aClass != null && PhpLangUtil.isThisReference(myVariableName)) {
          setType(aClass.getType());
          return false;
        }
        else {
          return false;
        }
      }
      addParameterTypeWithAdjusting(method);
      return false;
    }
    if (myScopeHolder instanceof com.jetbrains.php.lang.psi.elements.Function) {
      com.jetbrains.php.lang.psi.elements.Function function = (com.jetbrains.php.lang.psi.elements.Function)myScopeHolder;
      if (function.isClosure()) {
        // An arrow function captures outer variables automatically, so the type is inferred at the
        // matching access in the enclosing scope's flow; when that fails, the use list and
        // parameters are tried.
        if (FunctionImpl.isShortArrowFunction(function) && inferTypeFromInstructionFromOuterControlFlow(function)) {
          return false;
        }
        final Collection<? extends PhpNamedElement> variables = PhpPsiUtil.getUsedVariables(function);
        PhpType type = getTypeFromDeclarations(myVariableName, variables);
        if (type != null) {
          setType(type);
          return false;
        }
      }
      addParameterTypeWithAdjusting(function);
      return false;
    }
    myAmbiguous = true;
    return false;
  }

  /**
   * Example: $a[] = 1 in a function with no $a parameter and no ReadOrReadRef access applies the
   * adjuster to null; with a parameter it reshapes the parameter's type instead.
   */
  public void addParameterTypeWithAdjusting(com.jetbrains.php.lang.psi.elements.Function function) {
    // addParameterType returns true when no matching parameter exists, hence the negation.
    boolean parameterExists = !addParameterType(function);
    if (!parameterExists) {
      myAmbiguous = true;
    }
    if (myArrayAccessTypeAdjuster != null && !myReadOrOreadRefAccessExists) {
      setType(myArrayAccessTypeAdjuster.apply(parameterExists ? getType() : PhpType.NULL));
    }
  }

  /**
   * Returns true only when no parameter matches; otherwise it records the parameter's type and
   * returns false.
   */
  private boolean addParameterType(com.jetbrains.php.lang.psi.elements.Function function) {
    Parameter parameter = ContainerUtil.find(function.getParameters(), p -> PhpLangUtil.equalsParameterNames(myVariableName, p.getName()));
    if (parameter == null) {
      return true;
    }
    boolean declaredTypeIsEmpty = isDeclaredTypeEmpty(parameter);
    PhpType parameterType = parameter.getType();
    if (isVariadic(parameter)) {
      // A variadic parameter holds an array of the declared element type, so the type is
      // pluralised.
      parameterType = parameterType.pluralise();
    }
    // An undeclared parameter is widened with mixed when nothing was found yet and it has a
    // default value, or when types were found but the walk was cut short, since callers may pass
    // other values.
    if (declaredTypeIsEmpty && (getType().isEmpty() && parameter.getDefaultValue() != null ||
                                !getType().isEmpty() && myTraversalWasTerminated)) {
      parameterType = PhpType.or(parameterType, PhpType.MIXED);
    }
    setType(parameterType);
    // Once the parameter supplies a known type, narrowed types from branches whose opposite branch
    // was not analysed are dropped as unreliable.
    if (!parameterType.filterUnknown().isEmpty()) {
      removeAmbiguousDfaTypes();
    }
    return false;
  }

  public static boolean isDeclaredTypeEmpty(@NotNull PhpTypedElement parameter) {
    // True only when there is neither a native type declaration nor a doc-comment type.
    return parameter.getDeclaredType().isEmpty() && parameter.getDocType().isEmpty();
  }

  private boolean isVariadic(Parameter parameter) {
    // Variadic either by the ... syntax or by the @param doc tag.
    if (parameter.isVariadic()) {
      return true;
    }
    PhpDocParamTag tag = parameter.getDocTag();
    return tag != null && tag.isVariadic();
  }

  private void removeAmbiguousDfaTypes() {
    // Removes entries whose inverse instruction is in the non-computed set.
    myComputedDFAStateTypes.keySet().removeIf(key -> myNonComputedDFAStates.contains(key.getInverseInstruction()));
  }

  private boolean inferTypeFromInstructionFromOuterControlFlow(@NotNull com.jetbrains.php.lang.psi.elements.Function function) {
    // Returns false when there is no enclosing scope or no access instruction for the variable in
    // its flow.
    PhpScopeHolder outerScopeHolder = PhpPsiUtil.getScopeHolder(function);
    if (outerScopeHolder != null) {
      PhpAccessVariableInstruction instructionInOuterControlFlow =
        outerScopeHolder.getControlFlow().getInstruction(myVariable, PhpAccessVariableInstruction.class);
      if (instructionInOuterControlFlow != null) {
        PhpVariableInferredTypeAnalyzerProcessor processor =
          new PhpVariableInferredTypeAnalyzerProcessor(myVariable, myVariableName, outerScopeHolder, instructionInOuterControlFlow);
        // DFA type states are applied here too, so narrowing in the outer scope carries into the
        // arrow function.
        setType(inferTypeDfaBasedTypeStateAware(myVariable, myVariableName, outerScopeHolder,
                                                instructionInOuterControlFlow, processor));
        return true;
      }
    }
    return false;
  }

  @Nullable
  private static PhpType getTypeFromDeclarations(@NotNull CharSequence variableName, Collection<? extends PhpNamedElement> variables) {
    for (PhpNamedElement variable : variables) {
      if (variable != null && PhpLangUtil.equalsVariableNames(variableName, variable.getName())) {
        return variable.getType();
      }
    }
    return null;
  }

  @Override
  public boolean processCaseConditionInstruction(PhpCaseConditionInstruction instruction) {
    super.processCaseConditionInstruction(instruction);
    PsiElement argument = instruction.getSwitchArgument();
    if (argument instanceof Variable && PhpLangUtil.equalsVariableNames(((Variable)argument).getName(), myVariableName) ||
        PhpLangUtil.isTrue(argument)) {
      return performDataFlowAnalyze(instruction.getCaseArgument(), instruction.getResult(),
                                    (PhpBaseCaseConditionInstructionImpl)instruction);
    }
    return true;
  }

  @Override
  public boolean processConditionInstruction(PhpConditionInstruction instruction) {
    super.processConditionInstruction(instruction);
    PsiElement condition = instruction.getCondition();
    if (condition == null) return true;
    // Skips the tracked element itself and operands already covered by an enclosing logical
    // condition.
    if (condition != myVariable && !myProcessedInnerConditions.contains(PhpPsiUtil.unparenthesize(condition))) {
      // The implicit condition of $a ??= x on the tracked variable ends the path; the write branch
      // supplies the type.
      if (condition instanceof Variable &&
          PhpLangUtil.equalsVariableNames(myVariableName, ((Variable)condition).getName()) &&
          isCoalesceSelfAssignmentVariable(condition)) {
        return false;
      }
      // Example: for ($a && $b) || $c the set is {$a && $b, $a, $b, $c}; the whole condition is
      // removed, as a non-logical condition returns itself.
      Collection<PsiElement> unwrappedOperands = unwrapLogicalOperands(condition);
      unwrappedOperands.remove(PhpPsiUtil.unparenthesize(condition));
      myProcessedInnerConditions.addAll(unwrappedOperands);
      return performDataFlowAnalyze(condition, instruction.getResult(), (PhpConditionInstructionImpl)instruction);
    }
    return true;
  }

  public static boolean isCoalesceSelfAssignmentVariable(@NotNull PsiElement condition) {
    return isSelfAssignmentVariable(condition, PhpTokenTypes.opCOALESCE_ASGN);
  }

  /**
   * True when the element is the left-hand variable of a compound assignment whose operator is in
   * the set.
   */
  private static boolean isSelfAssignmentVariable(@NotNull PsiElement condition, TokenSet operationType) {
    return condition.getParent() instanceof SelfAssignmentExpression &&
           operationType.contains(((SelfAssignmentExpression)condition.getParent()).getOperationType()) &&
           ((SelfAssignmentExpression)condition.getParent()).getVariable() == condition;
  }

  public static boolean isSelfAssignmentVariable(@NotNull PsiElement condition, IElementType operationType) {
    return isSelfAssignmentVariable(condition, TokenSet.create(operationType));
  }

  /**
   * Collects every operand nested under &&, ||, and, or, xor with parentheses stripped, but not
   * the top condition itself unless it is not logical.
   */
  private static Collection<PsiElement> unwrapLogicalOperands(PsiElement condition) {
    condition = PhpPsiUtil.unparenthesize(condition);
    final Collection<PsiElement> res = new HashSet<>();
    if (condition instanceof BinaryExpression && PhpTokenTypes.tsLOGICAL_OPS.contains(((BinaryExpression)condition).getOperationType())) {
      PsiElement left = ((BinaryExpression)condition).getLeftOperand();
      ContainerUtil.addIfNotNull(res, PhpPsiUtil.unparenthesize(left));
      res.addAll(unwrapLogicalOperands(left));
      PsiElement right = ((BinaryExpression)condition).getRightOperand();
      ContainerUtil.addIfNotNull(res, PhpPsiUtil.unparenthesize(right));
      res.addAll(unwrapLogicalOperands(right));
      return res;
    }
    ContainerUtil.addIfNotNull(res, condition);
    return res;
  }

  /**
   * Returns whether the walk should go on: false once the analyzer reports the type fully computed
   * from this condition, true otherwise.
   */
  private boolean performDataFlowAnalyze(@Nullable PsiElement condition,
                                         boolean result,
                                         @NotNull PhpInstructionWithInversedEx instruction) {
    PhpVariableTypeDFAnalyzer analyzer = new PhpVariableTypeDFAnalyzer(myVariableName);
    final Map<CharSequence, PhpType> typeMap = analyzer.performDFA(condition, result);
    if (typeMap.containsKey(myVariableName)) {
      PhpType type = typeMap.get(myVariableName);
      if (!type.isEmpty()) {
        // Several visits to the same instruction accumulate into one union.
        myComputedDFAStateTypes.computeIfAbsent(instruction, i -> new PhpType()).add(type);
      }
      return !analyzer.completeTypeComputed();
    }
    // No entry means the condition says nothing about the variable on this branch; recording it
    // lets the opposite branch's narrowing be treated as partial.
    myNonComputedDFAStates.add(instruction);
    return true;
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    // The result is ignored, so an array write never ends the walk.
    doProcessArrayAccess(instruction);
    return true;
  }

  protected boolean doProcessArrayAccess(PhpArrayAccessInstruction instruction) {
    if (instruction.getAccess().isWrite()) {
      final MultiDimensionalArrayAccessInfo info = getMultiDimensionalArrayAccessInfo(instruction);
      if (info != null && myVariableName.equals(info.myBaseVariableName)) {
        // The adjuster is replaced on each matching write, so the last one met on the backward
        // walk wins.
        myArrayAccessTypeAdjuster = info.myDimension > 1 ? ADD_ARRAY : REPLACE_NULL_FALSE_WITH_ARRAY;
        return false;
      }
    }
    return true;
  }

  @Nullable
  public static MultiDimensionalArrayAccessInfo getMultiDimensionalArrayAccessInfo(PhpArrayAccessInstruction instruction) {
    final CharSequence variableName = instruction.getVariableName();
    if (variableName != null) {
      return new MultiDimensionalArrayAccessInfo(variableName, 1);
    }
    return getBaseVariableName(instruction.getAnchor(), 0);
  }

  @Nullable
  public static CharSequence getBaseVariableName(PhpArrayAccessInstruction instruction) {
    final MultiDimensionalArrayAccessInfo info = getMultiDimensionalArrayAccessInfo(instruction);
    return info != null ? info.myBaseVariableName : null;
  }

  /**
   * Each ArrayAccessExpression level adds one until a Variable is reached, so an anchor $a[1][2]
   * yields $a with dimension 2; any other base yields null.
   */
  private static MultiDimensionalArrayAccessInfo getBaseVariableName(PhpPsiElement element, int dimension) {
    if (element instanceof Variable) {
      return new MultiDimensionalArrayAccessInfo(element.getName(), dimension);
    }
    if (element instanceof ArrayAccessExpression) {
      return getBaseVariableName(((ArrayAccessExpression)element).getValue(), dimension + 1);
    }
    return null;
  }

  @Override
  @NotNull
  public PhpType getType() {
    // A by-reference contribution alone never produces a type; it is added only to a non-empty
    // result.
    final PhpType type = getTypeAmbiguousDfaStatesAware();
    if (!type.isEmpty()) {
      return PhpType.or(type, myTypeFromExplicitPassByRef);
    }
    return type;
  }

  @NotNull
  private PhpType getTypeAmbiguousDfaStatesAware() {
    // A copy is made before adding, so the DFA entries do not modify the type returned by the
    // superclass.
    PhpType type = super.getType();
    if (myComputedDFAStateTypes.isEmpty()) {
      return type;
    }
    else {
      type = new PhpType().add(type);
      // When the collected type already has an array-of form, array types from narrowing are
      // dropped to avoid a second, coarser array type.
      final boolean pluralExists = ContainerUtil.exists(type.getTypes(), PhpType::isPluralType);
      myComputedDFAStateTypes.entrySet().stream()
        .map(k -> myNonComputedDFAStates.contains(k.getKey().getInverseInstruction()) ? PhpType.or(PhpType.MIXED, k.getValue()) : k.getValue())
        .map(t -> pluralExists ? t.filterOut(PhpType::isArray) : t)
        .forEach(type::add);
    }
    return type;
  }

  @Override
  protected boolean processAccessInstruction(@NotNull PhpAccessInstruction accessInstruction) {
    setType(getType(accessInstruction));
    return false;
  }

  private PhpType getType(@NotNull PhpAccessInstruction accessInstruction) {
    // $this anchors and anchors that carry no type yield an empty type; the array adjuster, if
    // set, reshapes the result.
    if (!PhpLangUtil.isThisReference(accessInstruction.getAnchor())) {
      PhpPsiElement curAnchor = accessInstruction.getAnchor();
      if (curAnchor instanceof PhpTypedElement) {
        final PhpType type = PhpTypeInfo.getType(curAnchor);
        return myArrayAccessTypeAdjuster != null ? myArrayAccessTypeAdjuster.apply(type) : type;
      }
    }
    return PhpType.EMPTY;
  }

  @NotNull
  public static PhpType inferTypeDfaBasedTypeStateAware(Variable variable, CharSequence variableName, PhpScopeHolder scopeHolder,
                                                        PhpInstruction instruction,
                                                        PhpVariableInferredTypeAnalyzerProcessor processor) {
    PhpType type = inferType(variable, variableName, scopeHolder, instruction, processor);
    if (PhpLangUtil.isThisReference(variable)) {
      return type;
    }
    return processDfaBasedTypeState(variable, variableName, instruction, type, true);
  }

  @NotNull
  public static PhpType inferType(Variable variable, CharSequence variableName, PhpScopeHolder scopeHolder,
                                  PhpInstruction originalInstruction, PhpVariableInferredTypeAnalyzerProcessor processor) {
    return inferType(processor, variable, variableName, scopeHolder, originalInstruction);
  }

  @NotNull
  public static PhpType inferType(PhpVariableInferredTypeAnalyzerProcessor processor, Variable variable, CharSequence variableName,
                                  PhpScopeHolder scopeHolder,
                                  PhpInstruction originalInstruction) {
    PhpControlFlowUtil.processPredecessors(originalInstruction, false, processor);
    PhpType variableType = processor.getType();

    // When the variable takes a reference to another variable, the type comes from what each alias
    // holds at this point.
    if (processor.isAssignedByRef()) {
      final PhpType assignedByRefTypes = new PhpType();
      Collection<PhpAccessVariableInstruction> instructions = getByRefAssignedVariablesInstructions(variable, originalInstruction);
      if (!instructions.isEmpty()) {
        // Set by any alias walk that reaches its by-reference write; the directly inferred type is
        // then kept alongside the alias types.
        final Ref<Boolean> ambiguousType = new Ref<>(Boolean.FALSE);
        final List<PhpType> typesFromIndirectByRefAssignment =
          instructions.stream().map(variablesInstruction -> inferTypeFromByRefIndirectAssignment(variableName, scopeHolder,
                                                                                                originalInstruction,
                                                                                                variableType,
                                                                                                variablesInstruction,
                                                                                                ambiguousType))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
        typesFromIndirectByRefAssignment.forEach(assignedByRefTypes::add);
        if (!typesFromIndirectByRefAssignment.isEmpty()) {
          if (ambiguousType.get()) {
            return PhpType.or(variableType, assignedByRefTypes);
          }
          // Without that flag only the alias types are returned, replacing the directly inferred
          // type.
          return assignedByRefTypes;
        }
      }
    }
    return variableType;
  }

  /**
   * Follows the other side of a by-reference pair: for $x = &$y it tracks $y, for $y = &$x it
   * tracks $y. Returns empty when the anchor is not a Variable or the alias has no name.
   */
  private static PhpType inferTypeFromByRefIndirectAssignment(CharSequence variableName,
                                                              PhpScopeHolder scopeHolder,
                                                              PhpInstruction originalInstruction,
                                                              PhpType variableType,
                                                              PhpAccessVariableInstruction writeByRefInstruction,
                                                              Ref<Boolean> ambiguousType) {
    Variable v = ObjectUtils.tryCast(writeByRefInstruction.getAnchor(), Variable.class);
    if (v == null) return PhpType.EMPTY;
    CharSequence variableNameLinkedByRef =
      PhpLangUtil
        .equalsVariableNames(writeByRefInstruction.getVariableName(), variableName) ? getAssignedVariableName(writeByRefInstruction)
                                                                                    : writeByRefInstruction.getVariableName();
    if (variableNameLinkedByRef == null) {
      return PhpType.EMPTY;
    }
    PhpVariableInferredTypeAnalyzerProcessor p =
      new PhpVariableInferredTypeAnalyzerProcessor(v, variableNameLinkedByRef, scopeHolder, originalInstruction) {
        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          // Only instructions numbered after the by-reference write count; any use of the original
          // name there ends the path with the type already inferred for it.
          if (instruction.num() > writeByRefInstruction.num()) {
            if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName)) {
              setType(variableType);
              return false;
            }
            return super.processAccessVariableInstruction(instruction);
          }
          else {
            // Reaching the write itself means the alias may hold values from before the link, so
            // the result is flagged ambiguous.
            if (instruction.num() == writeByRefInstruction.num()) {
              ambiguousType.set(Boolean.TRUE);
            }
            return false;
          }
        }
      };
    PhpControlFlowUtil.processPredecessors(originalInstruction, false, p);
    return p.getType();
  }

  @Nullable
  private static CharSequence getAssignedVariableName(PhpAccessVariableInstruction instruction) {
    Variable assignedVariable = ObjectUtils.tryCast(((PhpAccessVariableInstructionImpl)instruction).getAssignedValue(), Variable.class);
    return assignedVariable != null ? assignedVariable.getNameCS() : null;
  }

  /**
   * On each backward path it collects the nearest write of the variable if it is $x = &$y, and any
   * $y = &$x met before it; any other write of the variable ends that path.
   */
  private static Collection<PhpAccessVariableInstruction> getByRefAssignedVariablesInstructions(Variable variable, PhpInstruction instruction) {
    final String variableName = variable.getName();
    final Collection<PhpAccessVariableInstruction> res = new HashSet<>();
    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction i) {
        PhpAccessInstruction.Access access = i.getAccess();
        if (access.isWrite() || access.isWriteRef()) {
          if (PhpLangUtil.equalsVariableNames(i.getVariableName(), variableName)) {
            if (assignmentByRef(i.getAnchor())) {
              res.add(i);
            }
            return false;
          }
          if (access.isWriteRef()) {
            Variable assignedValue = ObjectUtils.tryCast(((PhpAccessVariableInstructionImpl)i).getAssignedValue(), Variable.class);
            if (assignedValue != null && PhpLangUtil.equalsVariableNames(assignedValue.getName(), variableName)) {
              res.add(i);
              return false;
            }
          }
        }
        return super.processAccessVariableInstruction(i);
      }
    });
    return res;
  }

  @NotNull
  public static PhpType processDfaBasedTypeState(Variable variable, CharSequence variableName, PhpInstruction instruction,
                                                 PhpType type, boolean processBackEdges) {
    PhpDfaBasedTypeStateInferredAnalyzerProcessor dfaStateProcessor =
      new PhpDfaBasedTypeStateInferredAnalyzerProcessor(variableName, variable, false, false);
    if (processBackEdges) PhpControlFlowUtil.processPredecessors(instruction, false, dfaStateProcessor);
    else PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, dfaStateProcessor);
    final PhpType phpType = dfaStateProcessor.apply(type);
    PhpDfaBasedTypeStateInferredAnalyzerProcessor negatedDfaStateProcessor =
      new PhpDfaBasedTypeStateInferredAnalyzerProcessor(variableName, variable, false, true);
    if (processBackEdges) PhpControlFlowUtil.processPredecessors(instruction, false, negatedDfaStateProcessor);
    else PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, negatedDfaStateProcessor);
    return negatedDfaStateProcessor.apply(phpType);
  }

  /**
   * Base variable name and index depth of a write such as $a[1][2] = x, which selects the array
   * adjuster.
   */
  static class MultiDimensionalArrayAccessInfo {

    private final int myDimension;
    private final CharSequence myBaseVariableName;

    MultiDimensionalArrayAccessInfo(CharSequence name, int dimension) {
      myDimension = dimension;
      myBaseVariableName = name;
    }
  }
}
