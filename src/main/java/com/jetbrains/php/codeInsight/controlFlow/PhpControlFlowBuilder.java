/*
 * Turns the PSI tree of one PHP scope holder into a flat control-flow graph of instructions,
 * walking it as a recursive visitor and linking each appended instruction to the one before it
 * through lastInstruction. Straight-line flow is broken with jump or interruptFlow. A second
 * branch starts when lastInstruction is set back to a host instruction. Loop heads, branch joins
 * and other meeting points are placeholder marker instructions, which build() splices out before
 * numbering the real instructions. While walking, the visit methods share a pending "current
 * value" whose access kind the enclosing construct picks through resetCurrentValue. They also
 * share stacks of condition targets, break/continue targets, catch hosts and enclosing finally
 * blocks.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.google.common.base.Predicates;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.Stack;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessConstantInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessDynamicVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessFieldByVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessFieldInObjectContextInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpArrayAccessInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpBaseCaseConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpBreakContinueInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpCallInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpCaseConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpCatchConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpClassConstantAccessInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpClassDeclarationInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConstantDeclarationInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConstructorCallInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpEntryPointInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpEvalInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpExitPointInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFinallyEndInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFinallyHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFinallyHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFirstClassCallableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpForLoopHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpForeachHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFunctionDeclarationInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpGotoLabelDefinitionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpImplicitPromotedFieldAssignmentInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpIncludeInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInterruptScriptInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInterruptibleInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpLinearInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpLoopHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpNullSafeDerefConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpReturnInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpStatementInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpThrowInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpTryInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpVariableDocDeclarationInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpYieldInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpReferenceContributor;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpEval;
import com.jetbrains.php.lang.psi.elements.PhpExit;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrow;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.RWAccess;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpEvalImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpYieldImpl;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds mutable state for one scope holder passed to the constructor; the visit methods below only
 * work while build() is walking that holder's children.
 */
public class PhpControlFlowBuilder extends PhpRecursiveElementVisitor {
  private static final Logger LOG = Logger.getInstance(PhpControlFlowBuilder.class);
  /**
   * Elements pushed here are skipped by shouldProcess. An assignment target is visited a second
   * time after its index expression has already been emitted, and this stack stops that index from
   * being emitted twice.
   */
  private final Stack<PsiElement> myAlreadyComputedAssignmentDependency = new Stack<>();
  /**
   * Closures visited while lastInstruction is null are collected here instead of being attached to
   * an instruction with addClosureAfter.
   */
  private final Collection<Function> myClosures = new LinkedHashSet<>();
  /**
   * A call to a function with this name gets a true/false split on its first argument in
   * visitPhpFunctionCall, and the false side ends the script.
   */
  private static final String ASSERT_FUNCTION = "assert";
  private final PhpScopeHolder myScopeHolder;
  /**
   * Real instructions in the order they were added; markers never enter this list, and build()
   * sets each instruction's number to its index here.
   */
  private final List<PhpInstruction> instructions;
  /**
   * Placeholder instructions still to be spliced out of the graph at the end of build().
   */
  private final List<PhpMarkerInstruction> myMarkerInstructions;
  /**
   * Used as a stack of enclosing loops and switches with the innermost last, so `break N` picks
   * the element N places from the end.
   */
  private final List<BreakContinueTarget> myBreakContinueTargetList;
  /**
   * Catch condition hosts of all enclosing try statements, with the innermost try's hosts last.
   * Calls, includes, evals, constructor calls and throws get a copy of this list as their possible
   * catch targets.
   */
  private final List<PhpHostInstruction> myCatchMatchingList;
  /**
   * Finally blocks of enclosing try statements: index 0 is the outermost and the last element the
   * innermost.
   */
  private final SmartList<PhpFinallyInstructionsBlock> myFinallyBlocks;
  /**
   * While a finally body is being visited, its host is on top of this stack, and addInstruction
   * tags every new instruction with it.
   */
  private final Stack<PhpFinallyHostInstruction> myContainingFinallyHostInstructions;
  /**
   * Parallel with myFalseTargets: conditions of if/while/ternary push their true/false
   * instructions here, so a short-circuit operand can jump straight to the enclosing branch. A
   * null pair pushed by an assignment blocks that jump.
   */
  private final Stack<@Nullable PhpInstructionImpl> myTrueTargets;
  private final Stack<@Nullable PhpInstructionImpl> myFalseTargets;
  /**
   * While a for loop's initial expressions are visited, the host on top is told of each real
   * instruction added.
   */
  private final Stack<PhpForLoopHostInstructionImpl> myForLoopHostInstructions;
  /**
   * Created lazily on the first goto or label. It maps a label name to its definition, and the
   * next field holds forward gotos still waiting for that label.
   */
  private Map<String, PhpGotoLabelDefinitionInstructionImpl> myLabelToDefinitionInstruction;
  private MultiMap<String, PhpMarkerInstruction> myLabelToGotoInstruction;
  /**
   * A reference that has been visited but whose access instruction has not been emitted yet. The
   * next resetCurrentValue emits it with the access its parent chose, such as READ, WRITE or
   * ISSET.
   */
  @Nullable private PhpPsiElement myCurrentValue;
  /**
   * Access imposed by an enclosing isset, empty, ternary condition or compound assignment.
   * resetCurrentValueWeak and visitFieldClassReference use it in place of their default.
   */
  @Nullable private PhpAccessInstruction.Access myParentAccess;
  /**
   * True when the pending value is the result of an expression whose reads were already emitted. A
   * reset with resetExpressionsResults false then emits nothing for it. For example, after `$a =
   * 1;` the statement-end reset does not add a read of `$a`.
   */
  private boolean myCurrentValueIsExpressionResult;
  /**
   * When non-null, a second access for a named variable is emitted after the main one; every reset
   * clears it.
   */
  private PhpAccessInstruction.Access myCurrentValuePostAccess;
  @Nullable
  private PhpInstructionImpl lastInstruction;
  private final PhpEntryPointInstructionImpl myEntryInstruction;
  private final PhpExitPointInstructionImpl myExitInstruction = new PhpExitPointInstructionImpl();
  /**
   * stack to remember markers to place after generating nullsafe deref sequence to correctly
   * process a.b?->c->d sequences
   */
  private final Stack<NullSafeMarkerOutInfo> myTopmostNullSafeMemberReferenceOutMarker;
  /**
   * One out marker per member reference currently being processed, in nesting order. peekFirst is
   * the outermost one, pollLast the innermost.
   */
  private final ArrayDeque<PhpInstructionImpl> myNullSafeMemberReferencesOutMarkers;

  /**
   * Only sets up empty collections and the entry instruction. The label maps stay null until a
   * goto or label needs them.
   */
  public PhpControlFlowBuilder(@NotNull PhpScopeHolder scopeHolder) {
    instructions = new ArrayList<>();
    myMarkerInstructions = new SmartList<>();
    myBreakContinueTargetList = new SmartList<>();
    myCatchMatchingList = new SmartList<>();
    myFinallyBlocks = new SmartList<>();
    myContainingFinallyHostInstructions = new Stack<>();
    myTrueTargets = new Stack<>();
    myFalseTargets = new Stack<>();
    myForLoopHostInstructions = new Stack<>();
    myLabelToDefinitionInstruction = null;
    myLabelToGotoInstruction = null;
    myCurrentValue = null;
    myParentAccess = null;
    myCurrentValueIsExpressionResult = false;
    myCurrentValuePostAccess = null;
    lastInstruction = null;

    myTopmostNullSafeMemberReferenceOutMarker = new Stack<>();
    myNullSafeMemberReferencesOutMarkers = new ArrayDeque<>();

    myScopeHolder = scopeHolder;
    myEntryInstruction = new PhpEntryPointInstructionImpl(scopeHolder);
  }

  /**
   * Emits the entry instruction, then any implicit constructor field assignments, then walks the
   * holder's children, then adds the exit instruction. Markers are then spliced out and the
   * remaining instructions are numbered. A StackOverflowError from very deep nesting yields an
   * empty flow, and a warning is logged only when the file has a virtual file.
   */
  public PhpControlFlow build() {
    addInstruction(myEntryInstruction);

    myClosures.forEach(myEntryInstruction::addClosureAfter);

    try {
      // Promoted constructor parameters are read and assigned to their fields before the body, so
      // the fields count as set from the start of the constructor.
      if (myScopeHolder instanceof Method && ((Method)myScopeHolder).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
        addImplicitPromotedFieldAssignments((Method)myScopeHolder);
      }
      myScopeHolder.acceptChildren(this);
    }
    catch (StackOverflowError e) {
      if (myScopeHolder.getContainingFile().getVirtualFile() != null) {
        LOG.warn("SOE when trying to build control flow on " + myScopeHolder.getName() + " in " + myScopeHolder.getContainingFile().getVirtualFile().getPath(), e);
      }
      return new PhpControlFlowImpl(PhpControlFlowImpl.EMPTY);
    }

    // For an arrow function such as `fn($x) => $x`, the body expression is still pending after the
    // walk because no statement reset follows it. Its read is emitted here so it comes before the
    // exit.
    if (!myCurrentValueIsExpressionResult && myCurrentValue instanceof PhpExpression && isShortArrowFunctionArgument((PhpExpression)myCurrentValue)) {
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    // addInstruction does not link the exit to an unreachable last instruction, so dead code stays
    // without an edge to the exit.
    addInstruction(myExitInstruction);

    // Splices each marker out. A predecessor A of marker M is pointed at M's successor B, and B
    // swaps M for A among its predecessors, so A -> M -> B becomes A -> B.
    for (PhpMarkerInstruction curInstruction : myMarkerInstructions) {
      Collection<PhpInstruction> predInstructions = curInstruction.getPredecessors();

      // Removing the cycle in PhpMarkerInstruction, i.e. P(e) contains e
      predInstructions.remove(curInstruction);

      // Join markers of if, switch and conditional expressions hand the condition instructions
      // they recorded as ambiguous to the real instruction that follows them.
      PhpInstructionImpl successor = curInstruction.getSuccessor();
      if (successor != null && (curInstruction instanceof PhpIfOutMarkerInstruction
                                || curInstruction instanceof PhpSwitchOutMarkerInstruction
                                || curInstruction instanceof PhpConditionalExpressionOutMarker)) {
        successor.addAmbiguousInstructions(curInstruction.getAmbiguousConditionsInstructions());
      }

      for (PhpInstruction predInstruction : predInstructions) {
        // An unreachable predecessor loses the edge entirely instead of being pointed past the
        // marker.
        PhpInstructionImpl newSuccessor = ((PhpInstructionImpl)predInstruction).isUnreachable() ? null : successor;
        ((PhpInstructionImpl)predInstruction).replaceSuccessor(curInstruction, newSuccessor);
        ((PhpInstructionImpl)predInstruction).setFinallyHostInstruction(curInstruction.getContainingBlockFinallyHostInstruction());
      }

      if (successor != null) {
        successor.setFinallyHostInstruction(curInstruction.getContainingBlockFinallyHostInstruction());

        successor.getPredecessors().remove(curInstruction);

        // Only reachable predecessors become predecessors of the successor, matching the null
        // successor given to unreachable ones above.
        List<PhpInstruction> predecessorsToAdd = ContainerUtil.filter(predInstructions,
                                                                      instruction -> !((PhpInstructionImpl)instruction).isUnreachable());
        successor.getPredecessors().addAll(predecessorsToAdd);

        // For a foreach exit, the real instruction after the loop is recorded as the host's out
        // instruction. When the loop array is a named variable and the foreach host itself reaches
        // the exit (the loop may run zero times), the successor also records that skipped-loop
        // edge together with the array name.
        if (curInstruction instanceof PhpForeachOutInstruction) {
          ((PhpForeachOutInstruction)curInstruction).myHost.getOutInstructions().add(successor);

          if (((PhpForeachOutInstruction)curInstruction).getArrayName() != null) {
            PhpInstruction skippedLoopForeachHostInstruction =
              ContainerUtil.find(predecessorsToAdd, PhpForeachHostInstructionImpl.class::isInstance);
            if (skippedLoopForeachHostInstruction != null) {
              successor.setSkipLoopPredecessor(
                new PhpSkippedLoopInstruction(skippedLoopForeachHostInstruction, ((PhpForeachOutInstruction)curInstruction).getArrayName())
              );
            }
          }
        }
      }
      // Clears the marker's own successor and predecessors after its edges have been moved.
      curInstruction.dispose();
    }
    myMarkerInstructions.clear();

    // Numbers are dense from 0 because markers were never put in this list.
    for (int i = 0; i < instructions.size(); i++) {
      ((PhpInstructionImpl)instructions.get(i)).myNumber = i;
    }

    return new PhpControlFlowImpl(instructions.toArray(new PhpInstruction[0]));
  }

  /**
   * Emits, for each promoted parameter, a read of the parameter followed by its implicit field
   * assignment. Parameters that are not promoted add nothing.
   */
  private void addImplicitPromotedFieldAssignments(Method method) {
    for (Parameter parameter : method.getParameters()) {
      if (parameter.isPromotedField()) {
        addInstruction(new PhpAccessVariableInstructionImpl(parameter, parameter.getName(), PhpAccessInstruction.Access.READ_ACCESS));
        addInstruction(new PhpImplicitPromotedFieldAssignmentInstructionImpl(parameter));
      }
    }
  }

  /**
   * The next instruction added gets no fallthrough edge from the current one.
   */
  protected void interruptFlow() {
    lastInstruction = null;
  }

  /**
   * Appends an instruction and links it from lastInstruction. The one exception is the exit point,
   * which is not linked when the last instruction is unreachable. Markers go to the marker list
   * and real instructions to the instruction list. Every instruction added while a finally body is
   * open is tagged with that body's host.
   */
  protected void addInstruction(@NotNull PhpInstructionImpl instruction) {
    if (lastInstruction != null && (!(instruction instanceof PhpExitPointInstruction) || !lastInstruction.isUnreachable())) {
      lastInstruction.join(instruction);
    }

    lastInstruction = instruction;

    if (instruction instanceof PhpMarkerInstruction) {
      myMarkerInstructions.add((PhpMarkerInstruction)instruction);
    }
    else {
      instructions.add(instruction);
      // Only real instructions are reported to an enclosing for-loop host; markers are not.
      if (!myForLoopHostInstructions.isEmpty()) {
        myForLoopHostInstructions.peek().setInitialEdgesToSkipInFirstPass(instruction);
      }
    }

    if (!myContainingFinallyHostInstructions.isEmpty()) {
      instruction.setFinallyHostInstruction(myContainingFinallyHostInstructions.peek());
    }
  }

  private PhpStatementInstruction addStatementInstruction(@NotNull Statement statement) {
    PhpStatementInstructionImpl statementInstruction = new PhpStatementInstructionImpl(statement);
    addInstruction(statementInstruction);
    return statementInstruction;
  }

  /**
   * Links the current flow to a target and then ends it. An unreachable last instruction ends
   * without the edge. When there is no current flow, nothing happens and the target gains no
   * predecessor.
   */
  private void jump(@NotNull PhpInstructionImpl endInstruction) {
    if (lastInstruction != null) {
      if (!lastInstruction.isUnreachable()) {
        lastInstruction.join(endInstruction);
      }
      interruptFlow();
    }
  }

  /**
   * Precondition: a matching push was made. It removes the innermost target.
   */
  private void popBreakContinueTargets() {
    myBreakContinueTargetList.remove(myBreakContinueTargetList.size() - 1);
  }

  private void pushBreakContinueTargets(@NotNull Statement statement, @NotNull PhpMarkerInstruction breakTarget, @NotNull PhpMarkerInstruction continueTarget) {
    myBreakContinueTargetList.add(new BreakContinueTarget(statement, breakTarget, continueTarget));
  }

  /**
   * The asserts check that the true target really carries the true result and the false target the
   * false one.
   */
  private void pushConditionTargets(@NotNull PhpConditionInstructionImpl trueTarget, @NotNull PhpConditionInstructionImpl falseTarget) {
    assert trueTarget.getResult();
    assert !falseTarget.getResult();
    doPushConditionTargets(trueTarget, falseTarget);
  }

  /**
   * Accepts nulls, which processShortCircuitExpression reads as "no enclosing branch to jump to",
   * so it falls back to its own out marker.
   */
  private void doPushConditionTargets(@Nullable PhpInstructionImpl trueTarget, @Nullable PhpInstructionImpl falseTarget) {
    myTrueTargets.push(trueTarget);
    myFalseTargets.push(falseTarget);
  }

  private void popConditionTargets() {
    myTrueTargets.pop();
    myFalseTargets.pop();
  }

  private void resetCurrentValue(@NotNull PhpAccessInstruction.Access access, boolean resetExpressionsResults) {
    resetCurrentValue(access, null, resetExpressionsResults);
  }

  /**
   * Emits the access instruction for the pending value according to its kind, then clears it and
   * marks the state as an expression result, so a second reset right after emits nothing. A READ
   * of a value that is read by reference is upgraded to READ_REF. The assigned value, when given,
   * is attached to the emitted instruction.
   */
  private void resetCurrentValue(@NotNull PhpAccessInstruction.Access access, PsiElement assignedValue, boolean resetExpressionsResults) {
    if (myCurrentValue != null && access == PhpAccessInstruction.Access.READ_ACCESS && PhpWorkaroundUtil.isReadReference(myCurrentValue)) {
      access = PhpAccessInstruction.Access.READ_REF_ACCESS;
    }

    if (myCurrentValue instanceof Variable) {
      Variable variable = (Variable)myCurrentValue;

      // A variable with a literal name gets a named access. A variable whose name is computed (for
      // example `$$name`) gets a dynamic-variable access, and that access is emitted even when the
      // value is an expression result.
      if (variable.canReadName()) {
        CharSequence variableName = variable.getNameCS();
        if (!myCurrentValueIsExpressionResult || resetExpressionsResults) {
          addInstruction(new PhpAccessVariableInstructionImpl(variable, variableName, access, assignedValue));
        }

        if (myCurrentValuePostAccess != null) {
          addInstruction(new PhpAccessVariableInstructionImpl(variable, variableName, myCurrentValuePostAccess, assignedValue));
        }
      }
      else {
        addInstruction(new PhpAccessDynamicVariableInstructionImpl(variable, access));
      }
    }
    else if (myCurrentValue instanceof ConstantReference) {
      ConstantReference constantReference = (ConstantReference)myCurrentValue;
      CharSequence constantName = constantReference.getNameCS();
      // Constants with an empty name and names that PhpLangUtil treats as built-in produce no
      // access instruction.
      if (!StringUtil.isEmpty(constantName) && !PhpLangUtil.isBuiltInConstant(constantName)) {
        addInstruction(new PhpAccessConstantInstructionImpl(constantReference, access, constantName));
      }
    }
    else if (myCurrentValue instanceof FieldReference) {
      FieldReference fieldReference = (FieldReference)myCurrentValue;
      CharSequence fieldName = StringUtil.notNullize(fieldReference.getName());
      if (!myCurrentValueIsExpressionResult || resetExpressionsResults) {
        PhpExpression reference = fieldReference.getClassReference();
        // A field whose qualifier is a class reference uses the object-context instruction. Any
        // other field is keyed by its qualifier's variable name, and that name is null when the
        // qualifier is not a plain variable, such as a call result.
        if (reference instanceof ClassReference) {
          addInstruction(new PhpAccessFieldInObjectContextInstructionImpl(fieldName, fieldReference, access));
        }
        else {
          CharSequence variableName = reference instanceof Variable ? ((Variable)reference).getNameCS() : null;
          addInstruction(new PhpAccessFieldByVariableInstructionImpl(fieldName, variableName, fieldReference, access));
        }
      }
    }
    else if (myCurrentValue instanceof ArrayAccessExpression) {
      ArrayAccessExpression accessExpression = (ArrayAccessExpression)myCurrentValue;
      PsiElement value = accessExpression.getValue();
      CharSequence variableName = value instanceof Variable ? ((Variable)value).getNameCS() : null;
      ArrayIndex arrayIndex = accessExpression.getIndex();
      // An array access without an index emits nothing here, because the instruction needs the
      // index value.
      if (arrayIndex != null && (!myCurrentValueIsExpressionResult || resetExpressionsResults)) {
        addInstruction(new PhpArrayAccessInstructionImpl(variableName, arrayIndex.getValue(), accessExpression, access));
      }
    }

    myCurrentValue = null;
    myCurrentValueIsExpressionResult = true;
    myCurrentValuePostAccess = null;
  }

  /**
   * Prefers the enclosing parent access. Inside `isset($a[1])` the base `$a` is reset with ISSET
   * rather than READ.
   */
  private void resetCurrentValueWeak(@NotNull PhpAccessInstruction.Access access) {
    resetCurrentValue(myParentAccess == null ? access : myParentAccess, true);
  }

  private void resetCurrentValue(@NotNull PhpAccessInstruction.Access access) {
    resetCurrentValue(access, true);
  }

  private void resetCurrentValueAfterStatement() {
    resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS, false);
  }

  /**
   * Replaces the pending value without emitting anything, so callers reset the previous one first.
   */
  private void setCurrentValue(@Nullable PhpPsiElement currentValue, boolean isExpressionResult) {
    myCurrentValue = currentValue;
    myCurrentValueIsExpressionResult = isExpressionResult;
  }

  private void processFollowingDocComment(@Nullable PsiElement value) {
    if (value != null) {
      PhpDocComment docComment = (PhpDocComment)PhpPsiUtil.findNextSiblingOfAnyType(value, PhpDocElementTypes.DOC_COMMENT);
      if (docComment != null) {
        docComment.accept(this);
      }
    }
  }

  /**
   * Parentheses are stripped, and a missing argument or one that is not a constant integer counts
   * as 1. `break 2;` therefore selects the second innermost loop or switch.
   */
  @Nullable
  private BreakContinueTarget getBreakContinueTarget(@Nullable PsiElement argument) {
    while (argument instanceof ParenthesizedExpression) {
      argument = ((ParenthesizedExpression)argument).getArgument();
    }

    if (argument != null) {
      Integer arg = PhpCodeInsightUtil.toInt(argument);
      if (arg == null) {
        return getBreakContinueTarget(1);
      }
      return getBreakContinueTarget(arg.intValue());
    }

    return getBreakContinueTarget(1);
  }

  /**
   * Values below 1 are clamped to 1, and a depth greater than the nesting gives null. With three
   * targets and number 2, the element at index 1 is returned.
   */
  @Nullable
  private BreakContinueTarget getBreakContinueTarget(int number) {
    if (number < 1) {
      number = 1;
    }

    if (number > myBreakContinueTargetList.size()) {
      return null;
    }

    return myBreakContinueTargetList.get(myBreakContinueTargetList.size() - number);
  }

  @NotNull
  private Map<String, PhpGotoLabelDefinitionInstructionImpl> getLabelToDefinitionInstructionMap() {
    if (myLabelToDefinitionInstruction == null)
      myLabelToDefinitionInstruction = new HashMap<>();
    return myLabelToDefinitionInstruction;
  }

  @NotNull
  private MultiMap<String, PhpMarkerInstruction> getLabelToGotoInstructionMap() {
    if (myLabelToGotoInstruction == null)
      myLabelToGotoInstruction = new MultiMap<>();
    return myLabelToGotoInstruction;
  }

  /**
   * Emits only a declaration instruction; the class body is not walked, because super is not
   * called.
   */
  @Override
  public void visitPhpClass(PhpClass clazz) {
    if (!shouldProcess(clazz)) return;
    addInstruction(createClassDeclarationInstruction(clazz));
  }

  /**
   * Overrides without calling super, so this visitor does not descend into a namespace's children
   * through this method.
   */
  @Override
  public void visitPhpNamespace(PhpNamespace namespace) {
    if (!shouldProcess(namespace)) return;
  }

  /**
   * For a closure, each captured variable is read at the point of definition, by reference when
   * captured by reference. The closure is then attached after the last instruction, or collected
   * when there is none. A named function gets only a declaration instruction, and neither kind has
   * its body walked here.
   */
  @Override
  public void visitPhpFunction(Function function) {
    if (!shouldProcess(function)) return;
    if (function.isClosure()) {
      for (Variable variable : getUsedVariables(function, myScopeHolder)) {
        if (variable != null) {
          variable.accept(this);
          resetCurrentValue(PhpWorkaroundUtil.isReadReference(variable) ? PhpAccessInstruction.Access.READ_REF_ACCESS : PhpAccessInstruction.Access.READ_ACCESS);
        }
      }
      if (lastInstruction!= null) {
        lastInstruction.addClosureAfter(function);
      }
      else myClosures.add(function);
    }
    else {
      addInstruction(createFunctionDeclarationInstruction(function));
    }
  }

  /**
   * An arrow function's captures are worked out from its body. Any other closure uses its use-list
   * variables, plus, when the outer scope is a method, the first `$this` found inside.
   * processElements stops at the first match, so at most one `$this` is added.
   */
  @NotNull
  public static Collection<Variable> getUsedVariables(@NotNull Function closure, PhpScopeHolder scopeHolder) {
    if (FunctionImpl.isShortArrowFunction(closure)) {
      return getVariablesUsedInShortArrowFunction(closure, scopeHolder);
    }

    List<Variable> usedVariables = new ArrayList<>(PhpPsiUtil.getUsedVariables(closure));

    if (scopeHolder instanceof Method) {
      PsiTreeUtil.processElements(closure, element -> {
        if (element instanceof Variable && PhpLangUtil.isThisReference(element)) {
          usedVariables.add((Variable)element);
          return false;
        }
        return true;
      });
    }

    return usedVariables;
  }

  @NotNull
  private static Collection<Variable> getVariablesUsedInShortArrowFunction(@NotNull Function function, PhpScopeHolder outerScope) {
    return StreamEx.of(PsiTreeUtil.findChildrenOfType(function, Variable.class))
                   .filter(var -> StringUtil.isNotEmpty(var.getName()))
                   .filter(var -> !getParentClosuresParameterNames(var, outerScope).contains(var.getName()))
                   .distinct(PhpNamedElement::getName)
                   .filter(Predicates.not(v -> isAssignedVariable(v)))
                   .toList();
  }

  /**
   * Only a variable that is the direct left side of a plain `=` counts as assigned.
   */
  private static boolean isAssignedVariable(Variable v) {
    PsiElement parent = v.getParent();
    return parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == v;
  }

  /**
   * Walks outward from the anchor through enclosing closures and anonymous-class methods, starting
   * each step from the function found in the previous one. It stops when the next lookup returns
   * null, which happens at the outer scope. The result is the set of all parameter names it saw.
   */
  public static Collection<String> getParentClosuresParameterNames(@NotNull PsiElement anchor, PhpScopeHolder outerScope) {
    Set<String> parameterNames = new HashSet<>();
    @Nullable Function shortArrowFunctionParent = null;
    while ((shortArrowFunctionParent = getOuterClosureFunction(ObjectUtils.notNull(shortArrowFunctionParent, anchor), outerScope)) != null) {
      for (Parameter parameter : shortArrowFunctionParent.getParameters()) {
        parameterNames.add(parameter.getName());
      }
    }
    return parameterNames;
  }

  private static boolean isMethodOfAnonymousClass(Function function) {
    PhpClass containingClass = function instanceof Method ? ((Method)function).getContainingClass() : null;
    return containingClass != null && containingClass.isAnonymous();
  }

  @Nullable
  private static Function getOuterClosureFunction(PsiElement anchor, PhpScopeHolder outerScope) {
    return PhpPsiUtil.getParentByCondition(anchor, true,
                                           element -> element instanceof Function && (((Function)element).isClosure() || isMethodOfAnonymousClass((Function)element)),
                                           element -> element == outerScope);
  }

  /**
   * Overrides without calling super, so the use list's variables are not visited here;
   * visitPhpFunction reads the captured ones itself.
   */
  @Override
  public void visitPhpUseList(PhpUseList useList) {
    if (!shouldProcess(useList)) return;
  }

  @Override
  public void visitPhpConstant(Constant constant) {
    if (!shouldProcess(constant)) return;
    if (constant instanceof PhpDefine) {
      constant.acceptChildren(this);
    }
    else {
      PsiElement value = constant.getValue();
      if (value != null) {
        value.accept(this);
      }
    }
    addInstruction(new PhpConstantDeclarationInstructionImpl(constant));
  }

  @Override
  public void visitPhpExit(PhpExit exitExpression) {
    if (!shouldProcess(exitExpression)) return;
    PhpPsiElement argument = exitExpression.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
    interrupt();
  }

  @Override
  public void visitPhpInclude(Include include) {
    if (!shouldProcess(include)) return;
    PhpPsiElement argument = include.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    addInterruptibleInstruction(new PhpIncludeInstructionImpl(include, getCatchMatchingListCopy(), getTopFinallyBlockInstruction()));
  }

  @Override
  public void visitPhpEval(PhpEval element) {
    if (!shouldProcess(element)) return;
    for (PsiElement parameter : (((PhpEvalImpl)element).getParameters())) {
      parameter.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
    addInterruptibleInstruction(new PhpEvalInstructionImpl(element, getCatchMatchingListCopy(), getTopFinallyBlockInstruction()));
  }

  @Override
  public void visitPhpIsset(PhpIsset issetExpression) {
    if (!shouldProcess(issetExpression)) return;
    for (PhpExpression variable : issetExpression.getVariables()) {
      if (variable != null) {
        withParentAccess(PhpAccessInstruction.Access.ISSET_ACCESS, () -> {
          variable.accept(this);
          resetCurrentValue(PhpAccessInstruction.Access.ISSET_ACCESS);
        });
      }
    }
  }

  /**
   * On exit the field is set to null, not back to what it held before the call.
   */
  private void withParentAccess(PhpAccessInstruction.Access access, Runnable r) {
    myParentAccess = access;
    try {
      r.run();
    }
    finally {
      myParentAccess = null;
    }
  }

  @Override
  public void visitPhpEmpty(PhpEmpty emptyExpression) {
    if (!shouldProcess(emptyExpression)) return;
    for (PhpExpression variable : emptyExpression.getVariables()) {
      if (variable != null) {
        withParentAccess(PhpAccessInstruction.Access.LIGHT_READ_ACCESS, () -> {
          variable.accept(this);
          resetCurrentValue(PhpAccessInstruction.Access.LIGHT_READ_ACCESS);
        });
      }
    }
  }

  @Override
  public void visitPhpPrint(PhpPrintExpression printExpression) {
    if (!shouldProcess(printExpression)) return;
    final PhpPsiElement argument = printExpression.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  @Override
  public void visitPhpParenthesizedExpression(ParenthesizedExpression expression) {
    if (!shouldProcess(expression)) return;
    PhpPsiElement argument = expression.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
    setCurrentValue(argument, true);
  }

  @Override
  public void visitPhpUnaryExpression(UnaryExpression expr) {
    if (!shouldProcess(expr)) return;
    PhpPsiElement value = expr.getValue();
    if (value != null) {
      value.accept(this);
      IElementType expressionType = expr.getNode().getElementType();
      if (expressionType == PhpElementTypes.POSTFIX_EXPRESSION) {
        // visiting the value again reads the pending value first, then it is written
        value.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
        return;
      }
      else if (expressionType == PhpElementTypes.INFIX_WRITE_EXPRESSION) {
        resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);

        value.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
      }
      else {
        resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      }
    }
    setCurrentValue(value, true);
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    if (!shouldProcess(expression)) return;
    IElementType type = expression.getOperationType();

    // `&&`/`and` and `||`/`or` become branching flow. `??` becomes a conditional whose condition
    // is the left operand checked with ISSET.
    if (PhpLangUtil.isShortCircuitAndOperator(type)) {
      processShortCircuitExpression(expression, false);
    }
    else if (PhpLangUtil.isShortCircuitOrOperator(type)) {
      processShortCircuitExpression(expression, true);
    }
    else if (type == PhpTokenTypes.opCOALESCE) {
      PsiElement trueVariant = expression.getLeftOperand();
      PsiElement falseVariant = expression.getRightOperand();
      processTrueFalseExpression(trueVariant, PhpAccessInstruction.Access.ISSET_ACCESS, trueVariant, falseVariant);
    }
    else if (type != null) {
      PsiElement leftOperand = expression.getLeftOperand();
      PsiElement rightOperand = expression.getRightOperand();
      // In a comparison with a variable on the left and a non-variable on the right, the right
      // operand is visited first. `$a == f()` therefore emits the call before the read of `$a`.
      if (PhpTokenTypes.tsCOMPARE_OPS.contains(type) &&
          PhpPsiUtil.unparenthesize(leftOperand) instanceof Variable &&
          !(PhpPsiUtil.unparenthesize(rightOperand) instanceof Variable)) {
        process(rightOperand, leftOperand);
      }
      else {
        process(leftOperand, rightOperand);
      }
    }
  }

  /**
   * Visits the operands left then right, reading each one; a null operand is skipped.
   */
  private void process(PsiElement leftOperand, PsiElement rightOperand) {
    if (leftOperand != null) {
      leftOperand.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
    if (rightOperand != null) {
      rightOperand.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  /**
   * For `$a && $b`, the left operand is visited under its own condition targets, then a host and
   * the false condition are added. The false condition jumps to the false target of the enclosing
   * condition, so in `if ($a && $b)` it goes straight to the if's false branch. When there is no
   * such target it goes to this expression's out marker. The true condition and the right operand
   * follow from the host. `||` swaps the roles.
   */
  public void processShortCircuitExpression(@NotNull BinaryExpression expression, boolean trueBranchFirst) {
    PhpMarkerInstruction binaryOut = new PhpMarkerInstruction();

    PsiElement leftOperand = expression.getLeftOperand();

    PhpHostInstructionImpl conditionHost = createHostInstruction(expression);
    PhpConditionInstructionImpl trueConditionInstruction = createTrueConditionInstruction(leftOperand);
    PhpConditionInstructionImpl falseConditionInstruction = createFalseConditionInstruction(leftOperand, trueConditionInstruction);

    pushConditionTargets(trueConditionInstruction, falseConditionInstruction);

    if (leftOperand != null) {
      leftOperand.accept(this);
    }
    resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);

    popConditionTargets();

    addInstruction(conditionHost);
    addInstruction(trueBranchFirst ? trueConditionInstruction : falseConditionInstruction);

    Stack<PhpInstructionImpl> firstBranch = trueBranchFirst ? myTrueTargets : myFalseTargets;

    // An empty stack, or a null pushed by an assignment, means there is no enclosing branch to
    // jump to, so the jump goes to the local out marker.
    if ((!firstBranch.empty()) && firstBranch.peek() != null) {
      jump(firstBranch.peek());
    }
    else {
      jump(binaryOut);
    }

    // Restarts from the host so the second condition gets the host, not the jump, as its
    // predecessor.
    lastInstruction = conditionHost;
    PhpConditionInstructionImpl shortCircuitInstruction = trueBranchFirst ? falseConditionInstruction : trueConditionInstruction;
    addInstruction(shortCircuitInstruction);

    PsiElement rightOperand = expression.getRightOperand();
    if (rightOperand != null) {
      rightOperand.accept(this);
    }
    shortCircuitInstruction.setShortCircuitRightOperand(rightOperand);

    resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);

    addInstruction(binaryOut);
  }

  @Override
  public void visitPhpTernaryExpression(TernaryExpression expression) {
    if (!shouldProcess(expression)) return;
    PhpPsiElement condition = expression.getCondition();
    PhpPsiElement trueVariant = expression.getTrueVariant();
    PhpPsiElement falseVariant = expression.getFalseVariant();
    processTrueFalseExpression(condition, PhpAccessInstruction.Access.READ_ACCESS, expression.isShort() ? null : trueVariant, falseVariant);
  }

  public void processTrueFalseExpression(@Nullable PsiElement condition,
                                         @NotNull PhpAccessInstruction.Access conditionAccess,
                                         @Nullable PsiElement trueVariant,
                                         @Nullable PsiElement falseVariant) {
    processTrueFalseExpression(condition, conditionAccess, trueVariant, falseVariant, () -> {});
  }

  /**
   * Reads the condition with the given access, keeping that access as the parent access while it
   * is visited. It then adds a host, a true condition with the true variant and a jump to the out
   * marker, and from the host a false condition with the false variant followed by the callback.
   * For `$a ?? $b` the left operand is visited twice, once as an isset check and once as a read on
   * the true branch.
   */
  private void processTrueFalseExpression(@Nullable PsiElement condition,
                                          @NotNull PhpAccessInstruction.Access conditionAccess,
                                          @Nullable PsiElement trueVariant,
                                          @Nullable PsiElement falseVariant,
                                          Runnable falseVariantCallback) {
    PhpMarkerInstruction ternaryOut = new PhpConditionalExpressionOutMarker();

    PhpHostInstructionImpl conditionHost = createHostInstruction(condition);
    PhpConditionInstructionImpl trueConditionInstruction = createTrueConditionInstruction(condition);
    PhpConditionInstructionImpl falseConditionInstruction = createFalseConditionInstruction(condition, trueConditionInstruction);

    pushConditionTargets(trueConditionInstruction, falseConditionInstruction);

    if (condition != null) {
      myParentAccess = conditionAccess;
      condition.accept(this);
      resetCurrentValue(conditionAccess);
      myParentAccess = null;
    }

    popConditionTargets();

    addInstruction(conditionHost);
    addInstruction(trueConditionInstruction);

    if (trueVariant != null) {
      trueVariant.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    jump(ternaryOut);

    lastInstruction = conditionHost;

    addInstruction(falseConditionInstruction);

    if (falseVariant != null) {
      falseVariant.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      // The callback runs only when a false variant exists. The `??=` case uses it to write the
      // target after its value is read.
      falseVariantCallback.run();
    }

    addInstruction(ternaryOut);

    // More than one predecessor means both branches reach the end; if one branch ended, for
    // example in a throw, the result is not marked ambiguous.
    if (ternaryOut.getPredecessors().size() > 1) {
      ternaryOut.addAmbiguousInstructions(Arrays.asList(trueConditionInstruction, falseConditionInstruction));
    }
  }

  @Override
  public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
    if (!shouldProcess(expression)) return;
    PsiElement[] children = expression.getChildren();
    // Keys are always read. Values use the enclosing parent access when one is set, so
    // `isset($x[...])` style contexts reach array elements.
    for (PsiElement child : children) {
      IElementType childType = child.getNode().getElementType();
      if (PhpElementTypes.HASH_ARRAY_ELEMENT == childType) {
        PsiElement key = PhpPsiUtil.getChildOfType(child, PhpElementTypes.ARRAY_KEY);
        if (key != null) {
          key.accept(this);
          resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
        }
        PsiElement value = PhpPsiUtil.getChildOfType(child, PhpElementTypes.ARRAY_VALUE);
        if (value != null) {
          value.accept(this);
          resetCurrentValueWeak(PhpAccessInstruction.Access.READ_ACCESS);
        }
      }
      else if (PhpElementTypes.ARRAY_VALUE == childType) {
        child.accept(this);
        resetCurrentValueWeak(PhpAccessInstruction.Access.READ_ACCESS);
      }
    }
  }

  @Override
  public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
    if (!shouldProcess(expression)) return;
    PsiElement value = expression.getValue();
    if (value != null) {
      value.accept(this);
      resetCurrentValueWeak(PhpAccessInstruction.Access.READ_ACCESS);
    }

    ArrayIndex arrayIndex = expression.getIndex();
    acceptArgumentExpression(arrayIndex);

    setCurrentValue(expression, false);
  }

  @Override
  public void visitPhpFieldReference(FieldReference fieldReference) {
    if (!shouldProcess(fieldReference)) return;
    processNullSafeCapableMemberReference(fieldReference, () -> visitFieldClassReference(fieldReference), () -> {
      setCurrentValue(fieldReference, false);
    });
  }

  private void visitFieldClassReference(FieldReference fieldReference) {
    PhpPsiElement classReference = fieldReference.getClassReference();

    if (classReference != null) {
      // Parts after the qualifier are visited without a reset of their own; visiting the qualifier
      // next flushes any value left pending by them.
      for (PhpPsiElement nextPsiSibling = classReference.getNextPsiSibling(); nextPsiSibling != null; nextPsiSibling = nextPsiSibling.getNextPsiSibling()) {
        nextPsiSibling.accept(this); // parts following the object, e.g. `$arr[1]` in `$obj->{$arr[1]}`
      }
      classReference.accept(this);
      // The qualifier takes the parent access unless it is missing or a write, in which case READ
      // is used. `isset($o->p)` records `$o` as an isset check.
      PhpAccessInstruction.Access access = myParentAccess != null && !myParentAccess.isWrite() && !myParentAccess.isWriteRef()
                                           ? myParentAccess
                                           : PhpAccessInstruction.Access.READ_ACCESS;

      resetCurrentValue(access);
    }
  }

  /**
   * For `$a?->b`, the qualifier is visited with not-null/null condition targets, then a host and
   * the not-null condition are added, then the rest of the reference. The null condition branches
   * off the host. The outermost null-safe reference in a chain owns a shared out marker covering
   * every member reference below it, and inner null-safe references jump to their own success
   * marker. For `$a?->b->c` the null branch is joined to the out marker of `->c`, which skips
   * evaluating `->c`.
   */
  private void processNullSafeCapableMemberReference(MemberReference reference,
                                                     Runnable visitClassReference,
                                                     Runnable visitRestOfReference) {
    PhpMarkerInstruction outMarker = new PhpMarkerInstruction(reference);
    myNullSafeMemberReferencesOutMarkers.addLast(outMarker);

    PhpPsiElement classReference = reference.getClassReference();
    PhpHostInstructionImpl ifConditionHost = createHostInstruction(classReference);

    boolean isNullSafeDeref = ((MemberReferenceImpl)reference).isNullSafeDereference();

    boolean outerMarkerIsMine = false;
    // A fresh chain marker is pushed unless this reference already belongs to the chain of the
    // marker on top of the stack.
    if (isNullSafeDeref) {
      if (myTopmostNullSafeMemberReferenceOutMarker.isEmpty() ||
          !myTopmostNullSafeMemberReferenceOutMarker.peek().myApplicableMemberReferences.contains(reference)) {
        outerMarkerIsMine = true;
        myTopmostNullSafeMemberReferenceOutMarker.push(NullSafeMarkerOutInfo.create(reference));
      }
    }

    PhpIfOutMarkerInstruction nullSafeCheckSucceedOutMarker = new PhpIfOutMarkerInstruction();

    PhpConditionInstructionImpl notNullInstruction = new PhpNullSafeDerefConditionInstructionImpl(classReference, true);
    PhpConditionInstructionImpl nullInstruction = new PhpNullSafeDerefConditionInstructionImpl(classReference, false);

    setInverseInstruction(notNullInstruction, nullInstruction);

    if (isNullSafeDeref) {
      pushConditionTargets(notNullInstruction, nullInstruction);
    }

    visitClassReference.run();

    if (isNullSafeDeref) {
      popConditionTargets();

      addInstruction(ifConditionHost);
      addInstruction(notNullInstruction);
    }

    visitRestOfReference.run();

    if (isNullSafeDeref) {
      PhpIfOutMarkerInstruction currenRefOut = myTopmostNullSafeMemberReferenceOutMarker.peek().myMarker;

      if (outerMarkerIsMine) {
        jump(currenRefOut);
      }
      else {
        jump(nullSafeCheckSucceedOutMarker);
      }
      lastInstruction = ifConditionHost;
      addInstruction(nullInstruction);

      if (outerMarkerIsMine) {
        addInstruction(currenRefOut);
        myTopmostNullSafeMemberReferenceOutMarker.pop();
      }
      else {
        addInstruction(nullSafeCheckSucceedOutMarker);
      }

      // The automatic edge from the null condition to the marker just added is removed from the
      // marker's predecessors. The null condition is then joined to the chosen target instead.
      lastInstruction.getPredecessors().remove(nullInstruction);
      PhpInstructionImpl containingRefOut = Objects.requireNonNull(myNullSafeMemberReferencesOutMarkers.peekFirst());

      // When the outermost pending reference has this one as a qualifier somewhere in its chain, a
      // null result skips to that reference's out marker. Otherwise it goes to this chain's
      // marker.
      PhpInstructionImpl outInstructionOnNullSafeFalse =
        containsInMemberReferenceChain(containingRefOut.getAnchor(), reference) ? containingRefOut
                                                                                : currenRefOut;

      nullInstruction.join(outInstructionOnNullSafeFalse);
    }

    // Closes this reference's entry in the out-marker deque, which was opened at the start of this
    // method.
    addInstruction(Objects.requireNonNull(myNullSafeMemberReferencesOutMarkers.pollLast()));
  }

  /**
   * True when child is the qualifier of ancestor at any depth. For ancestor `$a->b->c` and child
   * `$a->b`, the first step already matches.
   */
  private static boolean containsInMemberReferenceChain(PsiElement ancestor, MemberReference child) {
    while (ancestor instanceof MemberReference) {
      if (((MemberReference)ancestor).getClassReference() == child) return true;
      ancestor = ((MemberReference)ancestor).getClassReference();
    }
    return false;
  }

  @Override
  public void visitPhpMethodReference(MethodReference reference) {
    if (!shouldProcess(reference)) return;
    ParameterList parameterList = reference.getParameterList();
    PhpPsiElement classReference = reference.getClassReference();
    processNullSafeCapableMemberReference(reference,
                                          () -> visitMethodClassReference(classReference, element -> element != parameterList),
                                          () -> {
                                            if (parameterList != null) {
                                              parameterList.accept(this);
                                            }
                                            processCall(reference);
                                          });
  }

  @Override
  public void visitPhpCallableMethod(PhpCallableMethod reference) {
    if (!shouldProcess(reference)) return;
    visitMethodClassReference(reference.getClassReference(), element -> !PhpPsiUtil.isOfType(element, PhpTokenTypes.chLPAREN));
    addInstruction(new PhpFirstClassCallableInstructionImpl(reference));
  }

  /**
   * Reads the element after the qualifier when the condition accepts it as the name, for example
   * `$m` in `$o->$m()`, and then reads the qualifier. The name is therefore emitted before the
   * object.
   */
  private void visitMethodClassReference(@Nullable PhpPsiElement classReference, Condition<@NotNull PsiElement> isIdentifier) {
    if (classReference == null) return;
    PhpPsiElement nextPsiSibling = classReference.getNextPsiSibling();
    if (nextPsiSibling != null && isIdentifier.value(nextPsiSibling)) {
      nextPsiSibling.accept(this); // method name given by an expression
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
    classReference.accept(this);
    resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
  }

  @Override
  public void visitPhpClassConstantReference(ClassConstantReference constantReference) {
    if (!shouldProcess(constantReference)) return;
    PhpExpression classReference = constantReference.getClassReference();
    acceptArgumentExpression(classReference);
    addInstruction(new PhpClassConstantAccessInstructionImpl(constantReference));
  }

  @Override
  public void visitPhpStatement(Statement statement) {
    addStatementInstruction(statement);
    super.visitPhpStatement(statement);
    resetCurrentValueAfterStatement();
  }

  @Override
  public void visitPhpIf(If ifStatement) {
    addStatementInstruction(ifStatement);

    PhpIfOutMarkerInstruction ifOutInstruction = new PhpIfOutMarkerInstruction();

    PhpPsiElement condition = ifStatement.getCondition();

    PhpHostInstructionImpl ifConditionHost = createHostInstruction(condition);
    PhpConditionInstructionImpl trueIfConditionInstruction = createTrueConditionInstruction(condition);
    PhpConditionInstructionImpl falseIfConditionInstruction = createFalseConditionInstruction(condition, trueIfConditionInstruction);

    pushConditionTargets(trueIfConditionInstruction, falseIfConditionInstruction);

    if (condition != null) {
      condition.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    popConditionTargets();

    addInstruction(ifConditionHost);
    addInstruction(trueIfConditionInstruction);

    Statement thenStatement = ifStatement.getStatement();
    if (thenStatement != null) {
      thenStatement.accept(this);
    }

    jump(ifOutInstruction);

    // Restarting from the host makes the false condition the next edge after the condition rather
    // than after the then-branch.
    lastInstruction = ifConditionHost;

    addInstruction(falseIfConditionInstruction);

    ElseIf[] elseIfBranches = ifStatement.getElseIfBranches();
    for (ElseIf elseIfBranch : elseIfBranches) {
      PhpPsiElement elseIfCondition = elseIfBranch.getCondition();

      PhpHostInstructionImpl elseIfConditionHost = createHostInstruction(elseIfCondition);
      PhpConditionInstructionImpl trueElseIfConditionInstruction = createTrueConditionInstruction(elseIfCondition);
      PhpConditionInstructionImpl falseElseIfConditionInstruction = createFalseConditionInstruction(elseIfCondition, trueElseIfConditionInstruction);

      pushConditionTargets(trueElseIfConditionInstruction, falseElseIfConditionInstruction);

      if (elseIfCondition != null) {
        elseIfCondition.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      }

      popConditionTargets();

      addInstruction(elseIfConditionHost);
      addInstruction(trueElseIfConditionInstruction);

      Statement elseIfThenStatement = elseIfBranch.getStatement();
      if (elseIfThenStatement != null) {
        elseIfThenStatement.accept(this);
      }

      jump(ifOutInstruction);

      lastInstruction = elseIfConditionHost;

      addInstruction(falseElseIfConditionInstruction);
    }

    Else elseBranch = ifStatement.getElseBranch();
    if (elseBranch != null) {
      PhpPsiElement elseStatement = elseBranch.getStatement();
      if (elseStatement != null) {
        elseStatement.accept(this);
      }
    }

    addInstruction(ifOutInstruction);

    // Only the first condition's pair is recorded as ambiguous, and only when at least two paths
    // reach the end of the if.
    if (ifOutInstruction.getPredecessors().size() > 1) {
      ifOutInstruction.addAmbiguousInstructions(Arrays.asList(trueIfConditionInstruction, falseIfConditionInstruction));
    }
  }

  @Override
  public void visitPhpFor(For forStatement) {
    addStatementInstruction(forStatement);

    PhpMarkerInstruction loopBeginInstruction = new PhpMarkerInstruction();
    PhpMarkerInstruction loopEndInstruction = new PhpMarkerInstruction();
    PhpMarkerInstruction continueTargetInstruction = new PhpMarkerInstruction();
    PhpMarkerInstruction forOutInstruction = new PhpMarkerInstruction();

    pushBreakContinueTargets(forStatement, forOutInstruction, continueTargetInstruction);

    PhpPsiElement[] initialExpressions = forStatement.getInitialExpressions();

    PhpForLoopHostInstructionImpl conditionHost = new PhpForLoopHostInstructionImpl(forStatement);
    // While the initial expressions are visited, the host is the top of the for-loop stack, so
    // addInstruction reports each of their instructions to it.
    myForLoopHostInstructions.push(conditionHost);
    for (PhpPsiElement initialExpression: initialExpressions) {
      initialExpression.accept(this);
      resetCurrentValueAfterStatement();
    }
    myForLoopHostInstructions.pop();

    addInstruction(loopBeginInstruction);

    PhpPsiElement[] conditionalExpressions = forStatement.getConditionalExpressions();

    PhpConditionInstructionImpl trueConditionInstruction = null;
    PhpConditionInstructionImpl falseConditionInstruction = null;

    boolean conditionExists = conditionalExpressions.length > 0;
    if (conditionExists) {
      // With `for (; $i < 3, $j < 5; )` the condition instructions are built for `$j < 5`.
      PhpPsiElement condition = conditionalExpressions[conditionalExpressions.length - 1];
      trueConditionInstruction = createTrueConditionInstruction(condition);
      falseConditionInstruction = createFalseConditionInstruction(condition, trueConditionInstruction);
    }
    
    if (conditionExists) {
      pushConditionTargets(trueConditionInstruction, falseConditionInstruction);
    }

    for (PhpPsiElement conditionalExpression : conditionalExpressions) {
      conditionalExpression.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    // With no condition there is no host and no false edge, so the loop is left only through a
    // break or a jump out of the function.
    if (conditionExists) {
      popConditionTargets();
      addInstruction(conditionHost);
      addInstruction(trueConditionInstruction);
    }

    Statement loopBody = forStatement.getStatement();
    if (loopBody != null) {
      loopBody.accept(this);
    }

    PhpPsiElement[] repeatedExpressions = forStatement.getRepeatedExpressions();
    
    // With no repeated expressions, the last instruction of the body is recorded instead; it can
    // be null when the body ends in a jump.
    if (repeatedExpressions.length == 0) {
      conditionHost.setLastRepeatedExpression(lastInstruction);
    }

    addInstruction(continueTargetInstruction);

    for (PhpPsiElement repeatedExpression : repeatedExpressions) {
      repeatedExpression.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    if (repeatedExpressions.length > 0) {
      conditionHost.setLastRepeatedExpression(lastInstruction);
    }
    
    addInstruction(loopEndInstruction);

    // Back edge from the end of the body to the start of the loop.
    jump(loopBeginInstruction);

    if (conditionExists) {
      lastInstruction = conditionHost;
      addInstruction(falseConditionInstruction);
    }

    addInstruction(forOutInstruction);

    popBreakContinueTargets();
  }

  @Override
  public void visitPhpWhile(While whileStatement) {
    addStatementInstruction(whileStatement);

    PhpMarkerInstruction loopBeginInstruction = new PhpMarkerInstruction();
    PhpMarkerInstruction loopEndInstruction = new PhpMarkerInstruction();
    PhpMarkerInstruction whileOutInstruction = new PhpMarkerInstruction();

    pushBreakContinueTargets(whileStatement, whileOutInstruction, loopBeginInstruction);

    addInstruction(loopBeginInstruction);

    PhpPsiElement condition = whileStatement.getCondition();

    PhpHostInstructionImpl conditionHost = createLoopHostInstruction(whileStatement);
    PhpConditionInstructionImpl trueConditionInstruction = createTrueConditionInstruction(condition);
    PhpConditionInstructionImpl falseConditionInstruction = createFalseConditionInstruction(condition, trueConditionInstruction);

    pushConditionTargets(trueConditionInstruction, falseConditionInstruction);

    if (condition != null) {
      condition.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    popConditionTargets();

    addInstruction(conditionHost);
    addInstruction(trueConditionInstruction);

    Statement whileBody = whileStatement.getStatement();
    if (whileBody != null) {
      whileBody.accept(this);
    }

    addInstruction(loopEndInstruction);

    jump(loopBeginInstruction);

    lastInstruction = conditionHost;

    addInstruction(falseConditionInstruction);

    addInstruction(whileOutInstruction);

    popBreakContinueTargets();
  }

  @Override
  public void visitPhpDoWhile(DoWhile doWhileStatement) {
    addStatementInstruction(doWhileStatement);

    PhpMarkerInstruction loopBeginInstruction = new PhpMarkerInstruction();
    PhpMarkerInstruction doWhileOutInstruction = new PhpMarkerInstruction();
    PhpMarkerInstruction whileConditionStartMarker = new PhpMarkerInstruction();

    pushBreakContinueTargets(doWhileStatement, doWhileOutInstruction, whileConditionStartMarker);

    addInstruction(loopBeginInstruction);

    Statement doWhileBody = doWhileStatement.getStatement();
    if (doWhileBody != null) {
      doWhileBody.accept(this);
    }

    PhpPsiElement condition = doWhileStatement.getCondition();

    PhpHostInstructionImpl conditionHost = createLoopHostInstruction(doWhileStatement);
    PhpConditionInstructionImpl trueConditionInstruction = createTrueConditionInstruction(condition);
    PhpConditionInstructionImpl falseConditionInstruction = createFalseConditionInstruction(condition, trueConditionInstruction);

    pushConditionTargets(trueConditionInstruction, falseConditionInstruction);

    addInstruction(whileConditionStartMarker);

    if (condition != null) {
      condition.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    popConditionTargets();

    addInstruction(conditionHost);
    addInstruction(trueConditionInstruction);

    jump(loopBeginInstruction);

    lastInstruction = conditionHost;

    addInstruction(falseConditionInstruction);

    addInstruction(doWhileOutInstruction);

    popBreakContinueTargets();
  }

  @Override
  public void visitPhpForeach(ForeachStatement foreachStatement) {
    addStatementInstruction(foreachStatement);

    PhpMarkerInstruction loopBeginInstruction = new PhpMarkerInstruction();
    PhpMarkerInstruction loopEndInstruction = new PhpMarkerInstruction();

    PsiElement array = PhpWorkaroundUtil.getForeachArray(foreachStatement);

    PhpForeachOutInstruction foreachOutInstruction = createForeachOutInstruction(array);
    // Continue targets the loop-end marker, which lies just before the end host and the back edge.
    pushBreakContinueTargets(foreachStatement, foreachOutInstruction, loopEndInstruction);

    if (array != null) {
      array.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    addInstruction(loopBeginInstruction);

    PhpForeachHostInstructionImpl foreachHost = new PhpForeachHostInstructionImpl(foreachStatement);
    foreachOutInstruction.setForeachHost(foreachHost);
    addInstruction(foreachHost);

    if (!nonEmptyArray(array)) {
      jump(foreachOutInstruction);
    }

    lastInstruction = foreachHost;

    // The direct reference children other than the iterated expression are the key and value
    // variables. Each one is written, by reference for `&$v`.
    List<PhpReference> keys = PhpPsiUtil.getChildren(foreachStatement, PhpReference.INSTANCEOF);
    for (PhpReference key : keys) {
      if (key != array) {
        key.accept(this);
        resetCurrentValue(getForeachKeyValueAccessTypeByPrevSibling(key));
      }
    }
    if (!keys.isEmpty()) {
      processFollowingDocComment(keys.get(keys.size() - 1));
    }

    if (array != null) {
      addInstruction(new PhpForeachStartHostInstructionImpl(array));
    }

    Statement loopBodyStatement = foreachStatement.getStatement();
    if (loopBodyStatement != null) {
      loopBodyStatement.accept(this);
    }

    addInstruction(loopEndInstruction);

    PhpHostInstructionImpl foreachHostEnd = new PhpForeachEndHostInstructionImpl(foreachStatement);
    addInstruction(foreachHostEnd);


    // Back edge; flow then resumes from the end host, which is the exit path of a finished loop.
    jump(loopBeginInstruction);

    lastInstruction = foreachHostEnd;

    addInstruction(foreachOutInstruction);

    popBreakContinueTargets();
  }

  /**
   * A `range(...)` function call (not a method call) and an array literal with at least one child
   * count as non-empty. Everything else may iterate zero times.
   */
  private static boolean nonEmptyArray(PsiElement array) {
    if (array instanceof FunctionReference && !(array instanceof MethodReference)) {
      return PhpLangUtil.equalsFunctionNames(((FunctionReference)array).getName(), "range");
    }
    return array instanceof ArrayCreationExpression && ArrayCreationExpressionImpl.children(((ArrayCreationExpression)array))
      .limit(1).size() >= 1;
  }

  @NotNull
  private static PhpForeachOutInstruction createForeachOutInstruction(PsiElement array) {
    if (array instanceof Variable) {
      String arrayName = ((Variable)array).getName();
      if (StringUtil.isNotEmpty(arrayName)) {
        return new PhpForeachOutInstruction(arrayName);
      }
    }
    return new PhpForeachOutInstruction(null);
  }

  private static PhpAccessInstruction.Access getForeachKeyValueAccessTypeByPrevSibling(@NotNull PhpReference key) {
    if (PhpCodeInsightUtil.isForeachKeyOrValueAssignedByReference(key)) {
      return PhpAccessInstruction.Access.WRITE_REF_ACCESS;
    }
    return PhpAccessInstruction.Access.WRITE_ACCESS;
  }

  @Override
  public void visitPhpSwitch(PhpSwitch switchStatement) {
    addStatementInstruction(switchStatement);

    PhpMarkerInstruction switchOutInstruction = new PhpSwitchOutMarkerInstruction();

    PhpMarkerInstruction defaultStatementBegin = null;

    pushBreakContinueTargets(switchStatement, switchOutInstruction, switchOutInstruction);

    PsiElement switchArgument = switchStatement.getArgument();
    if (switchArgument != null) {
      switchArgument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    PhpCase[] allCases = switchStatement.getAllCases();
    PhpCase defaultCase = switchStatement.getDefaultCase();

    PhpMarkerInstruction[] caseStatementsEndsMarkers = new PhpMarkerInstruction[allCases.length];
    PhpMarkerInstruction[] caseStatementsBeginMarkers = new PhpMarkerInstruction[allCases.length];

    Collection<PhpInstruction> casesConditions = new ArrayList<>();
    PhpInstructionImpl skippedFalseInstructionBeforeNonLastDefault = null;

    for (int i = 0; i < allCases.length; i++) {
      // A default that is not last is built with no incoming edge, and the false chain resumes at
      // the following case. For `case 1: A; default: B; case 2: C;`, the false condition of case 1
      // flows to case 2's host, and the false condition of case 2 later jumps to the default body.
      if (allCases[i] == defaultCase) {
        if (i != allCases.length - 1) {
          skippedFalseInstructionBeforeNonLastDefault = this.lastInstruction;
          this.lastInstruction = null; // we won't generate a false-condition for a non-last default block
        }
        addInstruction(defaultStatementBegin = new PhpMarkerInstruction());

        processBody(allCases, caseStatementsBeginMarkers, caseStatementsEndsMarkers, i);

      } else {
        if (skippedFalseInstructionBeforeNonLastDefault != null) {
          this.lastInstruction = skippedFalseInstructionBeforeNonLastDefault;
          skippedFalseInstructionBeforeNonLastDefault = null;
        }

        PsiElement caseArgument = allCases[i].getArgument();

        if (caseArgument != null) {
          caseArgument.accept(this);
          resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
        }
        PhpHostInstructionImpl caseHost = createHostInstruction(allCases[i]);

        addInstruction(caseHost);
        PhpCaseConditionInstructionImpl lastCaseConditionInstruction = new PhpCaseConditionInstructionImpl(caseArgument, switchArgument);
        addInstruction(lastCaseConditionInstruction);

        processBody(allCases, caseStatementsBeginMarkers, caseStatementsEndsMarkers, i);

        casesConditions.add(lastCaseConditionInstruction);
        // Restarting from the host makes the false condition branch off the case test rather than
        // off the body.
        this.lastInstruction = caseHost;

        PhpBaseCaseConditionInstructionImpl falseInstruction = new PhpBaseCaseConditionInstructionImpl(caseArgument, switchArgument, false);
        addInstruction(falseInstruction);
        casesConditions.add(falseInstruction);

        falseInstruction.setInverseInstruction(lastCaseConditionInstruction);
        lastCaseConditionInstruction.setInverseInstruction(falseInstruction);
      }
    }

    // The remaining false path goes to a non-last default body when there is one, and otherwise to
    // the out marker. When default is last, it is the end of its body that is joined to the out
    // marker here.
    jump(defaultStatementBegin != null && ArrayUtil.getLastElement(allCases) != defaultCase ? defaultStatementBegin : switchOutInstruction);

    addInstruction(switchOutInstruction);

    // Joins each body end to the next body's begin. The last end goes to the out marker unless it
    // belongs to a default body, which was already joined above.
    for (int i = 0; i < caseStatementsEndsMarkers.length; i++) {
      if (i == allCases.length - 1) {
        if (allCases[i] != defaultCase) {
          caseStatementsEndsMarkers[i].join(switchOutInstruction);
        }
      }
      else {
        caseStatementsEndsMarkers[i].join(caseStatementsBeginMarkers[i + 1]);
      }
    }

    if (switchOutInstruction.getPredecessors().size() > 1) {
      switchOutInstruction.addAmbiguousInstructions(casesConditions);
    }

    popBreakContinueTargets();
  }

  /**
   * Records begin and end markers for one case body so the switch can join bodies for fallthrough.
   * The case argument is used to find a following doc comment; a default case has none.
   */
  private void processBody(PhpCase[] allCases,
                           PhpMarkerInstruction[] caseStatementsBeginMarkers,
                           PhpMarkerInstruction[] caseStatementsEndsMarkers,
                           int i) {
    addInstruction(caseStatementsBeginMarkers[i] = new PhpMarkerInstruction());

    PhpCase aCase = allCases[i];
    processFollowingDocComment(aCase.getArgument());
    PsiElement caseStatement = aCase.getStatement();
    if (caseStatement != null) {
      caseStatement.accept(this);
    }

    addInstruction(caseStatementsEndsMarkers[i] = new PhpMarkerInstruction());
  }

  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    PhpMarkerInstruction matchOutInstruction = new PhpMarkerInstruction();

    PhpExpression argument = matchExpression.getArgument();
    acceptArgumentExpression(argument);

    PhpDefaultMatchArm defaultArm = matchExpression.getDefaultMatchArm();
    List<PhpMatchArm> arms = matchExpression.getMatchArms();
    for (int i = 0; i < arms.size(); i++) {
      List<PhpExpression> conditions = arms.get(i).getConditions();
      for (int j = 0; j < conditions.size(); j++) {
        final PhpExpression condition = conditions.get(j);
        acceptArgumentExpression(condition);

        PhpHostInstructionImpl armHost = createHostInstruction(condition);
        addInstruction(armHost);
        addInstruction(new PhpMatchArmConditionInstruction(condition, argument, true));
        acceptArgumentExpression(arms.get(i).getBodyExpression());
        jump(matchOutInstruction);

        // The last condition with no default arm gets no false edge, so a failed match has no path
        // to the out marker.
        if (defaultArm != null || i != arms.size()-1 || j != conditions.size()-1) {
          lastInstruction = armHost;
          addInstruction(new PhpMatchArmConditionInstruction(condition, argument, false));
        }
      }
    }

    if (defaultArm != null) {
      acceptArgumentExpression(defaultArm.getBodyExpression());
    }
    addInstruction(matchOutInstruction);
  }

  /**
   * Null-tolerant visit followed by a plain read of the pending value.
   */
  private void acceptArgumentExpression(PhpExpression argument) {
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  @Override
  public void visitPhpReturn(PhpReturn returnStatement) {
    addStatementInstruction(returnStatement);

    PsiElement argument = returnStatement.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    addInstruction(new PhpExitMarkerInstruction());

    PhpReturnInstructionImpl returnInstruction = new PhpReturnInstructionImpl(returnStatement, argument);
    if (!myFinallyBlocks.isEmpty()) {
      PhpFinallyInstructionsBlock lastFinally = myFinallyBlocks.get(0);
      lastFinally.addSuccessor(returnInstruction);

      PhpFinallyInstructionsBlock topFinally = myFinallyBlocks.get(myFinallyBlocks.size() - 1);
      jump(topFinally.getFirstInstruction());
    }

    addInstruction(returnInstruction);

    jump(myExitInstruction);
  }

  @Override
  public void visitPhpYield(PhpYield yieldStatement) {
    if (!shouldProcess(yieldStatement)) return;
    PsiElement key = yieldStatement.getArgument();
    if (key != null) {
      key.accept(this);
    }

    PsiElement value = PhpYieldImpl.getValue(yieldStatement);
    if (value != null) {
      value.accept(this);
    }

    addInstruction(new PhpYieldInstructionImpl(yieldStatement, key, value));
  }

  @Override
  public void visitPhpBreak(PhpBreak breakStatement) {
    addStatementInstruction(breakStatement);

    PsiElement argument = breakStatement.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    BreakContinueTarget breakContinueTarget = getBreakContinueTarget(argument);
    PhpBreakContinueInstructionImpl breakContinueInstruction = createBreakContinueInstruction(breakContinueTarget);
    addInstruction(breakContinueInstruction);

    if (breakContinueTarget != null) {
      processBreakContinueWithFinally(breakContinueTarget, breakContinueTarget.getBreakTarget());
    }
  }

  @Override
  public void visitPhpContinue(PhpContinue continueStatement) {
    addStatementInstruction(continueStatement);

    PsiElement argument = continueStatement.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    BreakContinueTarget breakContinueTarget = getBreakContinueTarget(argument);
    PhpBreakContinueInstructionImpl breakContinueInstruction = createBreakContinueInstruction(breakContinueTarget);
    addInstruction(breakContinueInstruction);

    if (breakContinueTarget != null) {
      processBreakContinueWithFinally(breakContinueTarget, breakContinueTarget.getContinueTarget());
    }
  }

  /**
   * Only the innermost finally is considered. If its try starts after the loop statement, the try
   * sits inside the loop. For `while (...) { try { break; } finally { f(); } }`, the flow enters
   * the finally first, and the finally end is joined to the loop exit. A loop nested inside the
   * try jumps directly.
   */
  private void processBreakContinueWithFinally(@NotNull BreakContinueTarget breakContinueTarget, @NotNull PhpInstructionImpl nextInstruction) {
    PhpFinallyInstructionsBlock topFinallyBlock = getTopFinallyBlock();
    if (topFinallyBlock != null) {
      int tryStartOffset = topFinallyBlock.getTryStartOffset();
      int loopStartOffset = breakContinueTarget.getStatement().getTextRange().getStartOffset();
      if (tryStartOffset > loopStartOffset) {
        topFinallyBlock.addSuccessor(nextInstruction);

        jump(topFinallyBlock.getFirstInstruction());
        return;
      }
    }

    jump(nextInstruction);
  }

  @Override
  public void visitPhpGoto(PhpGoto gotoStatement) {
    if (!shouldProcess(gotoStatement)) return;
    String label = gotoStatement.getName();

    addStatementInstruction(gotoStatement);

    Map<String, PhpGotoLabelDefinitionInstructionImpl> labelToDefinitionInstruction = getLabelToDefinitionInstructionMap();
    PhpGotoLabelDefinitionInstructionImpl labelInstruction = labelToDefinitionInstruction.get(label);
    if (labelInstruction == null) {
      PhpMarkerInstruction marker = new PhpMarkerInstruction();
      MultiMap<String, PhpMarkerInstruction> labelToGotoInstruction = getLabelToGotoInstructionMap();
      labelToGotoInstruction.putValue(label, marker);
      addInstruction(marker);
      interruptFlow();
    }
    else {
      jump(labelInstruction);
    }
  }

  @Override
  public void visitPhpGotoLabel(PhpGotoLabel gotoLabel) {
    if (!shouldProcess(gotoLabel)) return;
    String label = gotoLabel.getName();

    PhpGotoLabelDefinitionInstructionImpl labelInstruction = new PhpGotoLabelDefinitionInstructionImpl(gotoLabel);
    Map<String, PhpGotoLabelDefinitionInstructionImpl> labelToDefinitionInstruction = getLabelToDefinitionInstructionMap();
    labelToDefinitionInstruction.put(label, labelInstruction);
    addInstruction(labelInstruction);

    MultiMap<String, PhpMarkerInstruction> labelToGotoInstruction = getLabelToGotoInstructionMap();
    Collection<PhpMarkerInstruction> gotoInstructions = labelToGotoInstruction.get(label);
    for (PhpMarkerInstruction instruction : gotoInstructions) {
      instruction.join(labelInstruction);
    }
  }

  @Override
  public void visitPhpUnset(PhpUnset unsetStatement) {
    if (!shouldProcess(unsetStatement)) return;
    addStatementInstruction(unsetStatement);

    PhpPsiElement[] arguments = unsetStatement.getArguments();
    for (PhpPsiElement argument : arguments) {
      if (argument != null) {
        argument.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.UNSET_ACCESS);
      }
    }
  }

  @Override
  public void visitPhpGlobal(Global globalStatement) {
    if (!shouldProcess(globalStatement)) return;
    addStatementInstruction(globalStatement);

    for (Variable variable : globalStatement.getVariables()) {
      if (variable != null) {
        variable.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.WRITE_REF_ACCESS);
      }
    }
  }

  @Override
  public void visitPhpStaticStatement(PhpStaticStatement staticStatement) {
    if (!shouldProcess(staticStatement)) return;
    addStatementInstruction(staticStatement);

    for (AssignmentExpression declaration : staticStatement.getDeclarations()) {
      PhpPsiElement variable = declaration.getVariable();
      if (variable != null) {
        variable.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
      }
    }
  }

  @Override
  public void visitPhpEchoStatement(PhpEchoStatement echoStatement) {
    if (!shouldProcess(echoStatement)) return;
    addStatementInstruction(echoStatement);

    for (PhpPsiElement argument : echoStatement.getArguments()) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  @Override
  public void visitPhpThrow(PhpThrow throwStatement) {
    if (!shouldProcess(throwStatement)) return;
    addStatementInstruction(throwStatement);

    PhpPsiElement throwExpression = throwStatement.getFirstPsiChild();
    if (throwExpression != null) {
      throwExpression.accept(this);
    }
  }

  @Override
  public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
    if (!shouldProcess(throwExpression)) return;
    PhpInstructionImpl lastInstructionInThrow = null;
    PhpExpression argument = throwExpression.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      lastInstructionInThrow = this.lastInstruction;
    }

    PhpLinearInstructionImpl throwInstruction = new PhpThrowInstructionImpl(throwExpression, argument, new ArrayList<>(myCatchMatchingList));
    addThrowInstruction(throwExpression, lastInstructionInThrow, throwInstruction);
  }

  /**
   * An exit marker is added before the throw. Inside a try with finally, the throw is routed
   * through the innermost finally, with the outermost finally's end leading to the throw, when it
   * occurs inside a catch or when the innermost finally's try has no catch clauses. That flag may
   * be inherited from an outer try. Otherwise the flow reaches the throw directly, and then the
   * function exit.
   */
  protected void addThrowInstruction(PsiElement context, PhpInstructionImpl lastInstructionInThrow, PhpLinearInstructionImpl throwInstruction) {
    addInstruction(new PhpExitMarkerInstruction());
    if (!myFinallyBlocks.isEmpty()) {
      PhpFinallyInstructionsBlock topFinally = myFinallyBlocks.get(myFinallyBlocks.size() - 1);
      boolean insideCatch = PhpPsiUtil.getParentByCondition(context, Catch.INSTANCEOF) != null;
      if (insideCatch || !topFinally.haveCatchClauses()) {
        if (insideCatch && lastInstructionInThrow != null) {
          lastInstructionInThrow.setTerminatesAfterFinally();
        }
        jump(topFinally.getFirstInstruction());

        PhpFinallyInstructionsBlock lastFinally = myFinallyBlocks.get(0);
        lastFinally.addSuccessor(throwInstruction);
      }
    }

    addInstruction(throwInstruction);
    jump(myExitInstruction);
  }

  @Override
  public void visitPhpTry(Try tryStatement) {
    if (!shouldProcess(tryStatement)) return;
    Catch[] catches = tryStatement.getCatchClauses();
    Finally finallyBlock = tryStatement.getFinallyBlock();

    int startOffset = tryStatement.getTextRange().getStartOffset();

    PhpFinallyInstructionsBlock finallyInstructions =
      PhpFinallyInstructionsBlock.createFinallyInstructionsBlock(finallyBlock, catches.length > 0, startOffset);
    addNextFinallyBlock(finallyInstructions);

    // Without a finally, a plain marker serves as the common exit of the body and the catch
    // bodies.
    PhpMarkerInstruction tryInstructionOut = finallyInstructions == null ? new PhpMarkerInstruction() : finallyInstructions.getFirstInstruction();

    PhpHostInstructionImpl[] catchConditionHosts = new PhpHostInstructionImpl[catches.length];
    for (int i = 0; i < catches.length; i++) {
      catchConditionHosts[i] = createHostInstruction(tryStatement);
      myCatchMatchingList.add(catchConditionHosts[i]);
    }

    PhpTryInstructionImpl tryInstruction = new PhpTryInstructionImpl(tryStatement);
    addInstruction(tryInstruction);

    Statement tryBody = tryStatement.getStatement();
    if (tryBody != null) {
      tryBody.accept(this);
    }

    if (!myCatchMatchingList.isEmpty()) {
      // Only when the list's first host still has no predecessor after the body is it linked here.
      // An empty body records the hosts on the try instruction, and otherwise the body's last
      // reachable instruction is joined to every host in the list.
      if (myCatchMatchingList.get(0).getPredecessors().isEmpty()) {
        if (this.lastInstruction == tryInstruction) {
          // empty try
          tryInstruction.addCatchTargets(myCatchMatchingList);
        } else if (this.lastInstruction != null) {
          for (PhpHostInstruction hostInstruction : myCatchMatchingList) {
            this.lastInstruction.join((PhpInstructionImpl)hostInstruction);
          }
        }
      }
    }

    jump(tryInstructionOut);

    // Removes exactly this try's hosts, which were the last ones added, so the catch bodies are
    // not their own catch targets.
    for (int i = 0; i < catches.length; i++) {
      myCatchMatchingList.remove(myCatchMatchingList.size() - 1);
    }

    PhpCatchConditionInstructionImpl lastFalseCatchConditionInstruction = null;
    for (int i = 0; i < catches.length; i++) {
      PhpHostInstructionImpl conditionHost = catchConditionHosts[i];

      Catch aCatch = catches[i];
      Variable exceptionVariable = aCatch.getException();
      Collection<ClassReference> exceptionTypes = aCatch.getExceptionTypes();

      PhpCatchConditionInstructionImpl trueCatchConditionInstruction = createTrueCatchConditionInstruction(exceptionTypes, exceptionVariable);
      PhpCatchConditionInstructionImpl falseCatchConditionInstruction = createFalseCatchConditionInstruction(exceptionTypes, exceptionVariable);

      addInstruction(conditionHost);
      addInstruction(trueCatchConditionInstruction);
      catches[i].accept(this);

      jump(tryInstructionOut);

      // Restarts from the host, so each false condition flows into the next catch's host when it
      // is added.
      lastInstruction = conditionHost;

      addInstruction(falseCatchConditionInstruction);
      lastFalseCatchConditionInstruction = falseCatchConditionInstruction;
    }

    if (finallyInstructions == null) {
      if (lastFalseCatchConditionInstruction != null) {
        jump(myExitInstruction);
      }
      addInstruction(tryInstructionOut);
    }
    else {
      PhpFinallyHostInstructionImpl hostInstruction = getTopFinallyBlock().myHostInstruction;

      // The block is removed before the finally body is visited, so returns and throws inside the
      // finally route to outer finally blocks only.
      removeTopFinallyBlock();

      if (lastFalseCatchConditionInstruction != null) {
        jump(myExitInstruction);
      }

      addInstruction(tryInstructionOut);
      addInstruction(hostInstruction);

      myContainingFinallyHostInstructions.push(hostInstruction);
      finallyBlock.accept(this);
      myContainingFinallyHostInstructions.pop();

      addInstruction(finallyInstructions.getLastInstruction());

      // The finally end is also joined with the last false catch condition.
      if (lastFalseCatchConditionInstruction != null) {
        this.lastInstruction.join(lastFalseCatchConditionInstruction);
      }

      Collection<PhpInstruction> finallyBlockPredecessors = tryInstructionOut.getPredecessors();
      // When every path into the finally is an exit path (a return, a throw or an uncaught
      // exception), nothing continues after it. `try { return 1; } finally { f(); }` is one such
      // case.
      if (!finallyBlockPredecessors.isEmpty() && finallyBlockPredecessors.stream().allMatch(PhpControlFlowBuilder::exitPointInstruction)) {
        interruptFlow();
      }
    }
  }

  private static boolean exitPointInstruction(PhpInstruction instruction) {
    return exitPointInstruction(instruction, new HashSet<>());
  }

  /**
   * True for a false catch condition (an uncaught exception) and for an exit marker. A marker
   * counts when all its predecessors other than itself are exit points, and allMatch makes a
   * marker with no other predecessors count too. A revisited instruction gives false, which stops
   * cycles.
   */
  private static boolean exitPointInstruction(PhpInstruction instruction, Collection<PhpInstruction> visited) {
    // don't let `while`'s and other cycles in CFG go out of stack
    if (!visited.add(instruction)) return false;

    if (instruction instanceof PhpCatchConditionInstruction) {
      return !((PhpCatchConditionInstruction)instruction).getResult();
    }
    else if (instruction instanceof PhpExitMarkerInstruction) {
      return true;
    }
    else if (instruction instanceof PhpMarkerInstruction) {
      if (instruction.getPredecessors().stream()
        .filter(predecessor -> predecessor != instruction)
        .allMatch(predecessor -> exitPointInstruction(predecessor, visited))) {
        return true;
      }
    }
    return false;
  }

  /**
   * A nested finally's end is joined to the enclosing finally's start, so leaving the inner try
   * runs both blocks. The enclosing block's catch flag is inherited.
   */
  private void addNextFinallyBlock(@Nullable PhpFinallyInstructionsBlock finallyBlock) {
    if (finallyBlock != null) {
      if (!myFinallyBlocks.isEmpty()) {
        PhpFinallyInstructionsBlock previousFinally = myFinallyBlocks.get(myFinallyBlocks.size() - 1);
        finallyBlock.addSuccessor(previousFinally.getFirstInstruction());
        if (previousFinally.haveCatchClauses()) {
          finallyBlock.setHaveCatchClauses();
        }
      }
      myFinallyBlocks.add(finallyBlock);
    }
  }

  @Nullable
  private PhpFinallyInstructionsBlock getTopFinallyBlock() {
    if (!myFinallyBlocks.isEmpty()) {
      return myFinallyBlocks.get(myFinallyBlocks.size() - 1);
    }
    return null;
  }

  /**
   * Does nothing when there is no open finally block.
   */
  private void removeTopFinallyBlock() {
    if (!myFinallyBlocks.isEmpty()) {
      myFinallyBlocks.remove(myFinallyBlocks.size() - 1);
    }
  }

  @Override
  public void visitPhpCatch(Catch phpCatch) {
    if (!shouldProcess(phpCatch)) return;
    Variable exceptionVariable = phpCatch.getException();
    if (exceptionVariable != null) {
      exceptionVariable.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
    }

    Statement statement = phpCatch.getStatement();
    if (statement != null) {
      statement.accept(this);
    }
  }

  @Override
  public void visitPhpVariable(Variable variable) {
    if (!shouldProcess(variable)) return;
    super.visitPhpVariable(variable);
    resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    setCurrentValue(variable, false);
  }

  @Override
  public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
    if (isCompactFunctionVariable(expression)) {
      CharSequence varName = PhpCodeInsightUtil.toString(expression);
      if (!StringUtil.isEmpty(varName)) {
        addInstruction(new PhpAccessVariableInstructionImpl(expression, varName, PhpAccessInstruction.Access.COMPACT_READ_ACCESS));
      }
    }
    super.visitPhpStringLiteralExpression(expression);
  }

  /**
   * True when the literal is an argument of a plain function call, not a method call, whose name
   * resolves to the global compact. The parent of the parameter is the argument list and its
   * parent the call.
   */
  public static boolean isCompactFunctionVariable(@NotNull StringLiteralExpression expression) {
    PsiElement parameter = PhpReferenceContributor.findImmediateParentParameter(expression);
    if (parameter != null) {
      FunctionReference functionReference =
        ObjectUtils.tryCast(parameter.getParent().getParent(), FunctionReference.class);
      if (functionReference != null && !(functionReference instanceof MethodReference)) {
        if (PhpLangUtil.equalsFunctionNames("\\compact", getLocalFQN(functionReference))) {
          return true;
        }
      }
    }
    return false;
  }

  @NotNull
  private static String getLocalFQN(@NotNull FunctionReference functionReference) {
    String name = functionReference.getName();
    if (StringUtil.isEmpty(name)) return "";

    PhpNamedElement resolvedLocal = ContainerUtil.getOnlyItem(functionReference.resolveLocal());
    if (resolvedLocal != null) {
      return resolvedLocal.getFQN();
    }
    return PhpLangUtil.concat(functionReference.getImmediateNamespaceName(), name);
  }

  /**
   * True only when the expression is the body expression of an arrow function.
   */
  private static boolean isShortArrowFunctionArgument(@NotNull PhpExpression expression) {
    Function function = ObjectUtils.tryCast(expression.getParent(), Function.class);
    return function != null &&
           function.isClosure() &&
           FunctionImpl.isShortArrowFunction(function) &&
           FunctionImpl.getShortArrowFunctionArgument(function) == expression;
  }


  @Override
  public void visitPhpDocVariable(PhpDocVariable phpDocVariable) {
    if (!shouldProcess(phpDocVariable)) return;
    super.visitPhpDocVariable(phpDocVariable);

    PhpDocTag tag = PhpPsiUtil.getParentByCondition(phpDocVariable, PhpDocTag.INSTANCEOF);
    if (tag != null && PhpDocUtil.isDocVarType(tag.getName())) {
      CharSequence variableName = phpDocVariable.getNameCS();
      if (!StringUtil.isEmpty(variableName)) {
        addInstruction(new PhpVariableDocDeclarationInstructionImpl(variableName, phpDocVariable));
      }
    }
  }

  @Override
  public void visitPhpConstantReference(ConstantReference reference) {
    if (!shouldProcess(reference)) return;
    super.visitPhpConstantReference(reference);
    setCurrentValue(reference, false);
  }

  @Override
  public void visitPhpFunctionCall(FunctionReference reference) {
    if (!shouldProcess(reference)) return;
    PhpPsiElement firstPsiChild = reference.getFirstPsiChild();
    ParameterList parameterList = reference.getParameterList();
    if (firstPsiChild != null) {
      if (firstPsiChild != parameterList) {
        visitPhpFunctionIdentifier(firstPsiChild);
      }
    }
    if (parameterList != null) {
      parameterList.accept(this);

      if (PhpLangUtil.equalsFunctionNames(ASSERT_FUNCTION, reference.getName())) {
        PsiElement firstParam = parameterList.getParameter(0);
        if (firstParam != null) {
          PhpHostInstructionImpl ifConditionHost = createHostInstruction(reference);
          addInstruction(ifConditionHost);
          addInstruction(createFalseConditionInstruction(firstParam, null));
          interrupt();
          lastInstruction = ifConditionHost;
          addInstruction(createTrueConditionInstruction(firstParam));
        }
      }
    }
    processCall(reference);
  }

  @Override
  public void visitPhpCallableFunction(PhpCallableFunction reference) {
    if (!shouldProcess(reference)) return;
    PhpPsiElement firstPsiChild = reference.getFirstPsiChild();
    if (firstPsiChild != null && !PhpPsiUtil.isOfType(firstPsiChild, PhpTokenTypes.chLPAREN)) {
      visitPhpFunctionIdentifier(firstPsiChild);
    }
    addInstruction(new PhpFirstClassCallableInstructionImpl(reference));
  }

  /**
   * A variable or array element used as the callee is read at once. Other callee forms stay
   * pending for the next reset.
   */
  private void visitPhpFunctionIdentifier(PhpPsiElement identifier) {
    identifier.accept(this);
    if (identifier instanceof Variable || identifier instanceof ArrayAccessExpression) {
      // a variable or array element used as the callable is read
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  /**
   * Every call carries a copy of the current catch hosts and the innermost finally host.
   */
  protected void processCall(@NotNull FunctionReference reference) {
    addInterruptibleInstruction(new PhpCallInstructionImpl(reference, getCatchMatchingListCopy(), getTopFinallyBlockInstruction()));
  }

  /**
   * After appending, the instruction is registered with the innermost finally host as an
   * interruptible predecessor.
   */
  private void addInterruptibleInstruction(PhpInterruptibleInstructionImpl instruction) {
    PhpFinallyHostInstruction finallyBlock = getTopFinallyBlockInstruction();
    addInstruction(instruction);
    if (finallyBlock != null) {
      ((PhpFinallyHostInstructionImpl)finallyBlock).addInterruptiblePredecessors(this.lastInstruction);
    }
  }

  @Override
  public void visitPhpNewExpression(NewExpression expression) {
    if (!shouldProcess(expression)) return;
    ClassReference classReference = expression.getClassReference();
    acceptArgumentExpression(classReference);

    ParameterList parameterList = expression.getParameterList();
    if (parameterList != null) {
      parameterList.accept(this);
    }

    addInterruptibleInstruction(new PhpConstructorCallInstructionImpl(expression, getCatchMatchingListCopy(), getTopFinallyBlockInstruction()));
  }

  @Nullable
  protected PhpFinallyHostInstruction getTopFinallyBlockInstruction() {
    PhpFinallyInstructionsBlock finallyBlock = getTopFinallyBlock();
    return finallyBlock != null ? finallyBlock.myHostInstruction : null;
  }

  /**
   * Skips only the element on top of the dependency stack. In `$a[$i++] = 1` the index `$i++` is
   * emitted once as a dependency, and its second visit while writing `$a[...]` is skipped.
   */
  private boolean shouldProcess(PsiElement element) {
    return myAlreadyComputedAssignmentDependency.isEmpty() || myAlreadyComputedAssignmentDependency.peek() != element;
  }

  @NotNull
  protected List<PhpHostInstruction> getCatchMatchingListCopy() {
    List<PhpHostInstruction> list;
    if (myCatchMatchingList.size() > 1) {
      list = new ArrayList<>(myCatchMatchingList);
    }
    else {
      list = ContainerUtil.createMaybeSingletonList(ContainerUtil.getFirstItem(myCatchMatchingList));
    }
    return list;
  }

  @Override
  public void visitPhpAssignmentExpression(AssignmentExpression expr) {
    if (!shouldProcess(expr)) return;
    doPushConditionTargets(null, null);

    boolean assignByReference = PhpWorkaroundUtil.isAssignByReference(expr);

    PhpPsiElement variable = expr.getVariable();
    PsiElement dependency = getAssignmentDependency(variable);
    if (dependency != null) {
      dependency.accept(this);
    }

    PhpPsiElement value = expr.getValue();
    if (value != null) {
      value.accept(this);
      // `$a = &$b` reads `$b` by reference.
      resetCurrentValue(assignByReference ? PhpAccessInstruction.Access.READ_REF_ACCESS : PhpAccessInstruction.Access.READ_ACCESS);
    }

    popConditionTargets();

    if (variable != null) {
      processWithSkippedAssignmentDependency(variable, dependency);

      PhpAccessInstruction.Access access = assignByReference ? PhpAccessInstruction.Access.WRITE_REF_ACCESS : PhpAccessInstruction.Access.WRITE_ACCESS;
      resetCurrentValue(access, value, true);
    }

    setCurrentValue(variable, true);
  }

  /**
   * The push and pop are not in a finally block, so an exception thrown by the visit leaves the
   * dependency on the stack.
   */
  private void processWithSkippedAssignmentDependency(PsiElement variable, PsiElement dependency) {
    processWithSkippedAssignmentDependency(dependency, () -> variable.accept(this));
  }
  private void processWithSkippedAssignmentDependency(PsiElement dependency, Runnable r) {
    myAlreadyComputedAssignmentDependency.push(dependency);
    r.run();
    myAlreadyComputedAssignmentDependency.pop();
  }

  @Nullable
  private static PsiElement getAssignmentDependency(PsiElement element) {
    if (element instanceof ArrayAccessExpression) {
      ArrayIndex index = ((ArrayAccessExpression)element).getIndex();
      PhpPsiElement indexValue = index != null ? index.getValue() : null;
      if (indexValue != null && assignmentDependency(indexValue)) {
        return indexValue;
      }
    }
    return null;
  }

  private static boolean assignmentDependency(@NotNull PhpPsiElement value) {
    return !(value instanceof Variable || value instanceof ConstantReference || value instanceof FieldReference) &&
           (!(value instanceof ArrayAccessExpression) || getAssignmentDependency(value) != null);
  }

  @Override
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
    PsiElement variable = expression.getVariable();
    PsiElement dependency = getAssignmentDependency(variable);
    if (dependency != null) {
      dependency.accept(this);
    }

    PsiElement value = expression.getValue();

    if (expression.getOperationType() == PhpTokenTypes.opCOALESCE_ASGN) {
      if (variable != null) {
        // The outer skip keeps the already emitted index dependency from being visited again while
        // the target is tested.
        processWithSkippedAssignmentDependency(dependency, () -> {
          processTrueFalseExpression(variable, PhpAccessInstruction.Access.ISSET_ACCESS, null, value, () -> {
            processWithSkippedAssignmentDependency(variable, dependency);
            resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
          });
        });
      }
      return;
    }

    if (value != null) {
      value.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    if (variable != null) {
      // Read the variable first, as its old value takes part in the result.
      withParentAccess(PhpAccessInstruction.Access.READ_ACCESS, () -> processWithSkippedAssignmentDependency(variable, dependency));
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);

      // Perform assignment on the variable separately after performing reads.
      processWithSkippedAssignmentDependency(variable, dependency);
      resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
    }
  }

  @Override
  public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
    if (!shouldProcess(multiassignmentExpression)) return;
    PsiElement value = multiassignmentExpression.getValue();

    if (value != null) {
      value.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    for (@NotNull PhpPsiElement variable :
      MultiassignmentExpressionImpl.getUnpackedVariablesFromMultiAssignment(multiassignmentExpression)) {
      variable.accept(this);
      resetCurrentValue(PhpWorkaroundUtil.isReadReference(variable) ? PhpAccessInstruction.Access.WRITE_REF_ACCESS : PhpAccessInstruction.Access.WRITE_ACCESS);
    }
  }

  @Override
  public void visitPhpParameterList(ParameterList list) {
    if (!shouldProcess(list)) return;
    PsiElement[] parameters = list.getParameters();
    if (parameters.length == 0) {
      return;
    }

    FunctionReference functionReference = ObjectUtils.tryCast(list.getParent(), FunctionReference.class);

    for (int i = 0; i < parameters.length; i++) {
      parameters[i].accept(this);
      resetCurrentValue(getArgumentAccess(functionReference, i, parameters[i]));
    }
  }

  /**
   * A variable, array element or field argument gets a read-or-read-ref access. Other argument
   * kinds, and the first argument of a primitive type checker, are plain reads.
   */
  @NotNull
  public static PhpAccessInstruction.Access getArgumentAccess(@Nullable FunctionReference functionReference,
                                                              int parameterIndex,
                                                              @NotNull PsiElement parameter) {
    // The first argument of a primitive type checker is only read; other variables, array elements and fields may be passed by reference.
    boolean notPassByRef = functionReference != null && PhpDfaBaseStateConditionDFAnalyzer.isNotNullByPrimitiveTypeCheckers(functionReference);
    if (!notPassByRef || parameterIndex > 0) {
      if ((parameter instanceof Variable) || (parameter instanceof ArrayAccessExpression) || (parameter instanceof FieldReference)) {
        return new PhpAccessInstruction.ReadOrReadRefAccess((RWAccess)parameter);
      }
    }

    return PhpAccessInstruction.Access.READ_ACCESS;
  }


  /**
   * Adds a script-interrupt instruction and joins the flow to the function exit, ending it.
   */
  protected void interrupt() {
    addInstruction(createInterruptScriptInstruction());
    jump(myExitInstruction);
  }

  private static PhpHostInstructionImpl createHostInstruction(PsiElement anchor) {
    return new PhpHostInstructionImpl(anchor);
  }

  private static PhpHostInstructionImpl createLoopHostInstruction(PsiElement anchor) {
    return new PhpLoopHostInstructionImpl(anchor);
  }

  private static PhpConditionInstructionImpl createTrueConditionInstruction(@Nullable PsiElement condition) {
    return new PhpConditionInstructionImpl(condition, true);
  }

  /**
   * Links the new false condition and the given true condition as each other's inverse; with null,
   * as for assert, no link is made.
   */
  private static PhpConditionInstructionImpl createFalseConditionInstruction(@Nullable PsiElement condition,
                                                                             @Nullable PhpConditionInstructionImpl originalTrueConditionInstruction) {
    PhpConditionInstructionImpl instruction = new PhpConditionInstructionImpl(condition, false);

    setInverseInstruction(originalTrueConditionInstruction, instruction);
    return instruction;
  }

  private static void setInverseInstruction(@Nullable PhpConditionInstructionImpl originalTrueConditionInstruction,
                                            PhpConditionInstructionImpl instruction) {
    if (originalTrueConditionInstruction != null) {
      originalTrueConditionInstruction.setInverseInstruction(instruction);
      instruction.setInverseInstruction(originalTrueConditionInstruction);
    }
  }

  private static PhpCatchConditionInstructionImpl createTrueCatchConditionInstruction(@NotNull Collection<ClassReference> exceptionTypes,
                                                                                      @Nullable Variable exception) {
    return new PhpCatchConditionInstructionImpl(exceptionTypes, exception, true);
  }

  private static PhpCatchConditionInstructionImpl createFalseCatchConditionInstruction(@NotNull Collection<ClassReference> exceptionTypes,
                                                                                       @Nullable Variable exception) {
    return new PhpCatchConditionInstructionImpl(exceptionTypes, exception, false);
  }

  private static PhpBreakContinueInstructionImpl createBreakContinueInstruction(@Nullable BreakContinueTarget breakContinueTarget) {
    return new PhpBreakContinueInstructionImpl(breakContinueTarget != null ? breakContinueTarget.getStatement() : null);
  }

  private static PhpInterruptScriptInstructionImpl createInterruptScriptInstruction() {
    return new PhpInterruptScriptInstructionImpl();
  }

  private static PhpClassDeclarationInstructionImpl createClassDeclarationInstruction(@NotNull PhpClass phpClass) {
    return new PhpClassDeclarationInstructionImpl(phpClass);
  }

  private static PhpFunctionDeclarationInstructionImpl createFunctionDeclarationInstruction(Function function) {
    return new PhpFunctionDeclarationInstructionImpl(function);
  }

  /**
   * The statement is used both for the break instruction's target and for comparing offsets with
   * an enclosing try in processBreakContinueWithFinally.
   */
  private static final class BreakContinueTarget {
    private final PhpInstructionImpl myBreakTarget;
    private final PhpInstructionImpl myContinueTarget;
    private final Statement myStatement;

    private BreakContinueTarget(@NotNull Statement statement,
                                @NotNull PhpInstructionImpl breakTarget,
                                @NotNull PhpInstructionImpl continueTarget) {
      myStatement = statement;
      myBreakTarget = breakTarget;
      myContinueTarget = continueTarget;
    }

    public PhpInstructionImpl getBreakTarget() {
      return myBreakTarget;
    }

    public PhpInstructionImpl getContinueTarget() {
      return myContinueTarget;
    }

    public Statement getStatement() {
      return myStatement;
    }
  }

  /**
   * Pairs the foreach host that may skip the loop with the iterated variable's name; build() sets
   * it on the instruction after the loop.
   */
  public static class PhpSkippedLoopInstruction extends Pair<PhpInstruction, String> {
    public PhpSkippedLoopInstruction(PhpInstruction instruction, String loopArrayName) {
      super(instruction, loopArrayName);
    }

    public PhpInstruction getOriginalPredecessor() {
      return first;
    }

    public String getArrayName() {
      return second;
    }
  }

  /**
   * Shared out marker of a null-safe chain, together with every member reference in that chain's
   * qualifier path, so nested null-safe references can tell whether the marker covers them.
   */
  private static class NullSafeMarkerOutInfo {
    final Collection<MemberReference> myApplicableMemberReferences;
    final PhpIfOutMarkerInstruction myMarker;

    private NullSafeMarkerOutInfo(Collection<MemberReference> references, PhpIfOutMarkerInstruction marker) {
      myApplicableMemberReferences = references;
      myMarker = marker;
    }

    /**
     * Walks qualifiers while they are member references. Started from `?->c` in `$a->b?->c`, the
     * set holds `?->c` and `$a->b`.
     */
    private static NullSafeMarkerOutInfo create(MemberReference reference) {
      Collection<MemberReference> applicableReferences = new HashSet<>();

      while (reference != null) {
        applicableReferences.add(reference);
        reference = ObjectUtils.tryCast(reference.getClassReference(), MemberReference.class);
      }

      return new NullSafeMarkerOutInfo(applicableReferences, new PhpIfOutMarkerInstruction());
    }
  }

  /**
   * Placed just before a return or throw; exitPointInstruction uses it to tell that a path ends
   * the function.
   */
  private static class PhpExitMarkerInstruction extends PhpMarkerInstruction {
  }

  /**
   * Exit marker of a foreach. It remembers the loop host so build() can store the real successor
   * as the host's out instruction.
   */
  public static class PhpForeachOutInstruction extends PhpMarkerInstruction {
    @Nullable private final String myArrayName;
    @Nullable private PhpForeachHostInstructionImpl myHost;

    public PhpForeachOutInstruction(@Nullable String arrayName) {
      myArrayName = arrayName;
    }

    @Nullable
    public String getArrayName() {
      return myArrayName;
    }

    public void setForeachHost(PhpForeachHostInstructionImpl host) {
      myHost = host;
    }
  }

  /**
   * A placeholder linked like any instruction while building and removed by build(), which
   * forwards its edges.
   */
  private static class PhpMarkerInstruction extends PhpLinearInstructionImpl {
    private PhpMarkerInstruction() {
      this(null);
    }

    private PhpMarkerInstruction(@Nullable PsiElement anchor) {
      super(anchor);
    }

    @Nullable
    public final PhpInstructionImpl getSuccessor() {
      return mySuccessor;
    }

    /**
     * Clears its own links once its edges have been moved to neighbours.
     */
    public void dispose() {
      mySuccessor = null;
      getPredecessors().clear();
    }
  }

  /**
   * The join markers of if statements and null-safe checks; build() forwards their ambiguous
   * conditions.
   */
  private static class PhpIfOutMarkerInstruction extends PhpMarkerInstruction {
  }

  /**
   * The join marker of a switch, whose ambiguous case conditions build() forwards.
   */
  private static class PhpSwitchOutMarkerInstruction extends PhpMarkerInstruction {
  }

  /**
   * The join marker of ternary and `??` expressions, handled in build() like the if marker.
   */
  private static class PhpConditionalExpressionOutMarker extends PhpMarkerInstruction {
  }

  /**
   * The first marker is where returns, breaks and throws enter the finally. The host is added
   * before the finally body and tags its instructions. The end instruction's successors are where
   * flow continues afterwards: returns, break targets, throws or an enclosing finally.
   */
  private static final class PhpFinallyInstructionsBlock {
    private boolean myHaveCatchClauses;
    private final int myTryStartOffset;
    private final PhpMarkerInstruction myFirstInstruction;
    private final PhpFinallyHostInstructionImpl myHostInstruction;
    private final PhpFinallyEndInstructionImpl myLastInstruction;

    @Nullable
    public static PhpFinallyInstructionsBlock createFinallyInstructionsBlock(@Nullable Finally finallyBlock, boolean haveCatchClauses, int startOffset) {
      return finallyBlock == null ? null : new PhpFinallyInstructionsBlock(
        new PhpMarkerInstruction(),
        new PhpFinallyHostInstructionImpl(haveCatchClauses),
        new PhpFinallyEndInstructionImpl(finallyBlock),
        haveCatchClauses, startOffset
      );
    }

    private PhpFinallyInstructionsBlock(@NotNull PhpMarkerInstruction firstInstruction,
                                        PhpFinallyHostInstructionImpl hostInstruction,
                                        @NotNull PhpFinallyEndInstructionImpl lastInstruction,
                                        boolean haveCatchClauses,
                                        int startOffset) {
      myFirstInstruction = firstInstruction;
      myHostInstruction = hostInstruction;
      myLastInstruction = lastInstruction;
      myHaveCatchClauses = haveCatchClauses;
      myTryStartOffset = startOffset;
    }

    private PhpMarkerInstruction getFirstInstruction() {
      return myFirstInstruction;
    }

    private PhpFinallyEndInstructionImpl getLastInstruction() {
      return myLastInstruction;
    }

    private boolean haveCatchClauses() {
      return myHaveCatchClauses;
    }

    /**
     * Also marks the host, so the flag on the block and on its host instruction stay the same.
     */
    private void setHaveCatchClauses() {
      myHaveCatchClauses = true;
      myHostInstruction.setHaveCatchClauses(true);
    }

    private int getTryStartOffset() {
      return myTryStartOffset;
    }

    /**
     * Makes the finally's end lead to the given instruction; a block can gain several such
     * successors.
     */
    private void addSuccessor(@NotNull PhpInstructionImpl instruction) {
      myLastInstruction.join(instruction);
    }
  }
}
