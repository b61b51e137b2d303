/*
 * Answers reachability and dataflow questions over PHP control flow graphs by walking instructions
 * forward through successors or backward through predecessors. Each walk keeps a work deque, a
 * visited BitSet indexed by instruction number, and a hard limit of 200000 iterations. Backward
 * walks take an AppendPredecessorsStrategy that decides which predecessors join the queue. Some
 * strategies drop the edge that skips a foreach-style loop when alwaysNonEmptyArray proves the
 * iterated array is never empty. Variable queries such as reference detection and finding
 * following accesses are built on these walks, with some results stored through
 * PhpControlFlowCacheUtil. processFlow and the nested processors visit instructions in array order
 * instead.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpClassDeclarationInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFunctionDeclarationInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFinallyHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFirstClassCallableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpForLoopHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpLoopHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpThrowInterruptionInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpInstructionExplicitStopListener;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Traversal utilities over the PHP control flow graph: forward (successors) and backward (predecessors) walks
 * driven by a work queue and a visited set.
 */
public final class PhpControlFlowUtil {

    /**
     * Used only by processFile, to report unexpected exceptions raised while a file's flows are
     * processed.
     */
    private static final Logger LOG = Logger.getInstance(PhpControlFlowUtil.class);

    private PhpControlFlowUtil() {
    }

    /**
     * Walks backward from the instruction and returns true only when no path reaches the entry
     * point or an ambiguous read before a write that makes arrayName non-empty. It uses the
     * strategy that never consults alwaysNonEmpty, so this walk cannot recurse into
     * alwaysNonEmptyArray through skipped-loop edges. For example, after `$a = [1];` the write
     * sets alwaysNonEmpty; after `$a = [];` it sets ambiguity, so the result is false.
     */
    public static boolean alwaysNonEmptyArray(PhpInstruction instruction, String arrayName) {
        // alwaysNonEmpty records that at least one path ended at a non-empty write. ambiguity
        // records that some path did not, and it overrides alwaysNonEmpty in the final result.
        final Ref<Boolean> alwaysNonEmpty = new Ref<>(Boolean.FALSE);
        final Ref<Boolean> ambiguity = new Ref<>(Boolean.FALSE);

        processPredecessors(instruction, false, IGNORE_INITIAL_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY_WITHOUT_CHECKS, new PhpInstructionProcessor() {
            @Override
            public boolean processInstruction(PhpInstruction instruction) {
                // A cache hit on any visited instruction replaces alwaysNonEmpty with the stored
                // value and stops expanding that branch, since its predecessors were already
                // judged.
                Boolean previouslyComputedResult =
                  PhpControlFlowCacheUtil.tryFetchPreviouslyComputedResultFromCache(instruction, arrayName, ALWAYS_NON_EMPTY_ARRAY);
                if (previouslyComputedResult != null) {
                    alwaysNonEmpty.set(previouslyComputedResult);
                    return false;
                }

                return super.processInstruction(instruction);
            }

            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
                if (!super.processAccessVariableInstruction(instruction)) return false;

                // Accesses to other variables are passed through, so the walk continues behind
                // them.
                if (!PhpLangUtil.equalsVariableNames(instruction.getVariableName(), arrayName)) return true;

                PhpAccessInstruction.Access access = instruction.getAccess();
                // A read, or a read by reference, of the array before any write on this path makes
                // the outcome unknown. The walk still continues past it.
                if (access instanceof PhpAccessInstruction.ReadOrReadRefAccess) {
                    ambiguity.set(Boolean.TRUE);
                } else if (access.isWrite()) {
                    if (nonEmptyElement(((PhpAccessVariableInstructionImpl)instruction).getAssignedValue())) {
                        alwaysNonEmpty.set(Boolean.TRUE);
                    }
                    else {
                        ambiguity.set(Boolean.TRUE);
                    }
                    return false;
                }
                return true;
            }

            @Override
            public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
                if (!super.processArrayAccessInstruction(instruction)) return false;

                // Element writes such as `$a[] = 1` or `$a['k'] = 1` on the base variable
                // guarantee at least one element, so the path counts as non-empty and stops there.
                if (!PhpLangUtil.equalsVariableNames(PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction), arrayName)) return true;

                if (instruction.getAccess().isWrite()) {
                    alwaysNonEmpty.set(Boolean.TRUE);
                    return false;
                }
                return true;
            }

            @Override
            public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
                // Reaching the entry point means some path has no write to the array at all. Its
                // emptiness is then unknown, so the path counts as ambiguous.
                ambiguity.set(Boolean.TRUE);
                return true;
            }
        });

        // Caching happens only for PhpInstructionImpl, so other instruction kinds are recomputed
        // on every call.
        boolean res = !ambiguity.get() && alwaysNonEmpty.get();
        if (instruction instanceof PhpInstructionImpl) {
            PhpControlFlowCacheUtil.updateCache(instruction, arrayName, res, ALWAYS_NON_EMPTY_ARRAY);
        }
        return res;
    }

    /**
     * Returns true for an array literal with at least one element, or for a `+` union where either
     * side is non-empty. For example, `[] + [1]` is true through the right operand, and `[] + []`
     * is false.
     */
    private static boolean nonEmptyElement(@Nullable PsiElement value) {
        if (value instanceof BinaryExpression && ((BinaryExpression)value).getOperationType() == PhpTokenTypes.opPLUS) {
            return nonEmptyElement(((BinaryExpression)value).getLeftOperand()) || nonEmptyElement(((BinaryExpression)value).getRightOperand());
        }
        // limit(1) stops after the first child, so a large literal is not fully enumerated just to
        // prove it is non-empty.
        return value instanceof ArrayCreationExpression && ArrayCreationExpressionImpl.children((ArrayCreationExpression)value).limit(1).size() >= 1;
    }

    /**
     * Queues every predecessor except the original predecessor of the instruction's skipped-loop
     * record, and that one only when the array is proven always non-empty. This strategy assumes
     * the instruction is a PhpInstructionImpl.
     */
    private static final AppendPredecessorsStrategy ALL_APPEND_PREDECESSOR_STRATEGY =
      (instruction, pool, initialNumber, predecessors) -> {

          PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor = ((PhpInstructionImpl)instruction)
            .getSkipLoopPredecessor();

          for (int i = 0, size = predecessors.size(); i < size; i++) {
              PhpInstruction predecessor = predecessors.get(i);
              // Dropping that predecessor removes the path where the loop body never runs, which
              // is impossible when the array always has elements.
              if (!alwaysNonEmpty(skipLoopPredecessor, predecessor)) {
                  pool.add(predecessor);
              }
          }
      };

    /**
     * True only when a skipped-loop record exists, the predecessor is the record's original
     * predecessor, and the array is non-empty at that predecessor. Each call starts a full
     * backward walk through alwaysNonEmptyArray, which may be served from its cache.
     */
    public static boolean alwaysNonEmpty(PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor, PhpInstruction predecessor) {
        return skipLoopPredecessor != null && predecessor == skipLoopPredecessor.getOriginalPredecessor() && alwaysNonEmptyArray(predecessor, skipLoopPredecessor.getArrayName());
    }

    /**
     * Processes successors of the passed instruction; the instruction itself is processed only if {@code visitSelf} is set.
     */
    public static void processSuccessors(@NotNull PhpInstruction instruction, boolean visitSelf, @NotNull PhpInstructionProcessor processor) {
        // A fresh BitSet means nothing counts as visited yet. The overload below lets a caller
        // share one visited set across several walks.
        processSuccessors(instruction, visitSelf, processor, new BitSet());
    }
    /**
     * Breadth-first forward walk: an instruction is expanded only the first time it is dequeued,
     * and only when process returns true. The deque head stays in place until the end of the
     * iteration, while new successors are appended at the tail.
     */
    public static void processSuccessors(@NotNull PhpInstruction instruction,
                                         boolean visitSelf,
                                         @NotNull PhpInstructionProcessor processor,
                                         BitSet visited) {
        // Maps a loop-related instruction to a successor whose queueing is deferred. The entry is
        // filled by PhpForLoopHostInstructionImpl.appendSuccessors and released when its key is
        // dequeued again after it has been visited.
        final Map<PhpInstruction, PhpInstruction> skippedLoopFalseHostInstruction = new HashMap<>();
        final Deque<PhpInstruction> processorPool = new ArrayDeque<>();
        // With visitSelf the start instruction is processed like any other. Without it, only its
        // successors are queued, and the start can still be processed later if a loop leads back
        // to it.
        if (visitSelf) {
            processorPool.add(instruction);
        }
        else {
            appendSuccessors(instruction, instruction, processorPool, skippedLoopFalseHostInstruction);
        }

        int c = 0;
        while (processorPool.size() > 0) {
            final PhpInstruction curInstruction = processorPool.getFirst();

            // Instruction numbers index the BitSet, so instructions from different flows must not
            // share one visited set.
            if (!visited.get(curInstruction.num())) {
                visited.set(curInstruction.num());

                // A throw interruption is neither processed nor expanded when the processor asks
                // to stop on it, which cuts off every path through that throw.
                if (!stopOnThrowInspection(processor, curInstruction) && curInstruction.process(processor)) {
                    appendSuccessors(curInstruction, instruction, processorPool, skippedLoopFalseHostInstruction);
                }
            }
            else if (skippedLoopFalseHostInstruction.containsKey(curInstruction)) {
                // remove, not get, so each deferred successor is queued at most once even if its
                // key is dequeued many times.
                processorPool.add(skippedLoopFalseHostInstruction.remove(curInstruction));
            }
            processorPool.removeFirst();
            // Lets a long walk be cancelled between steps. The counter below bounds the work, so a
            // huge or cyclic expansion fails with PhpControlFlowException instead of running on.
            ProgressManager.checkCanceled();
            if (c++ > 200000) {
                throw new PhpControlFlowException("Control flow (Successors) is too big. Initial instruction=" + instruction +
                                                " Last instruction=" + curInstruction);
            }
        }
    }

    /**
     * Queues only predecessors numbered below the instruction being expanded. For example,
     * expanding instruction 10 with predecessors 9 and 15 queues only 9, and 9 is also dropped if
     * it is a skipped-loop predecessor proven non-empty.
     */
    private static final AppendPredecessorsStrategy IGNORE_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY =
      (instruction, pool, initialNumber, predecessors) -> {
          int num = instruction.num();
          PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor = ((PhpInstructionImpl)instruction).getSkipLoopPredecessor();

          for (int i = 0, size = predecessors.size(); i < size; i++) {
              PhpInstruction predecessor = predecessors.get(i);
              if (num > predecessor.num() && !alwaysNonEmpty(skipLoopPredecessor, predecessor)) {
                  pool.add(predecessor);
              }
          }
      };

    /**
     * Receives the instruction being expanded, the queue to append to, the start instruction's
     * number, and the predecessor list after deferred loop entry edges were removed.
     */
    @FunctionalInterface
    public interface AppendPredecessorsStrategy {
        void appendPredecessors(@NotNull PhpInstruction instruction, @NotNull Collection<PhpInstruction> pool, int initialNumber, List<PhpInstruction> predecessors);
    }

    /**
     * Queues predecessors numbered below the start instruction rather than the expanded one. For
     * example, with a start of 20, expanding 10 with predecessors 9 and 15 queues both, while a
     * predecessor 25 would be dropped.
     */
    private static class MyIgnoreInitialBackEdgesAppendPredecessorsStrategy implements AppendPredecessorsStrategy {
        @Override
        public void appendPredecessors(@NotNull PhpInstruction instruction,
                                       @NotNull Collection<PhpInstruction> pool,
                                       int initialNumber,
                                       List<PhpInstruction> predecessors) {
            PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor = ((PhpInstructionImpl)instruction).getSkipLoopPredecessor();

            for (int i = 0, size = predecessors.size(); i < size; i++) {
                PhpInstruction predecessor = predecessors.get(i);
                if (initialNumber > predecessor.num() && !alwaysNonEmpty(skipLoopPredecessor, predecessor)) {
                    pool.add(predecessor);
                }
            }
        }

        /**
         * A hook so the variant below can keep skipped-loop edges without any emptiness check.
         */
        protected boolean alwaysNonEmpty(PhpControlFlowBuilder.PhpSkippedLoopInstruction skippedLoopInstruction,
                                         PhpInstruction predecessor) {
            return PhpControlFlowUtil.alwaysNonEmpty(skippedLoopInstruction, predecessor);
        }
    }
    private static final AppendPredecessorsStrategy IGNORE_INITIAL_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY = new MyIgnoreInitialBackEdgesAppendPredecessorsStrategy();

    /**
     * Same filtering by start number, but it never drops a skipped-loop predecessor.
     * alwaysNonEmptyArray uses it so that its walk cannot start another emptiness walk.
     */
    private static final AppendPredecessorsStrategy IGNORE_INITIAL_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY_WITHOUT_CHECKS =
      new MyIgnoreInitialBackEdgesAppendPredecessorsStrategy() {
          @Override
          protected boolean alwaysNonEmpty(PhpControlFlowBuilder.PhpSkippedLoopInstruction skippedLoopInstruction,
                                           PhpInstruction predecessor) {
              return false;
          }
      };

    /**
     * True only for a throw interruption when the processor opts in. Callers then treat the
     * instruction as a stop, without calling process.
     */
    private static boolean stopOnThrowInspection(PhpInstructionProcessor processor, PhpInstruction instruction) {
        return instruction instanceof PhpThrowInterruptionInstruction && processor.stopTraverseOnThrowInterruptingInstruction();
    }

    /**
     * Loop hosts get special expansion only when they come after the walk's start and their
     * condition runs at least once. Otherwise, and whenever the special expansion adds nothing,
     * the instruction's ordinary successors are queued.
     */
    private static void appendSuccessors(@NotNull PhpInstruction instruction,
                                         @NotNull PhpInstruction originalInstruction,
                                         Deque<PhpInstruction> processorPool,
                                         Map<PhpInstruction, PhpInstruction> skippedLoopFalseHostInstruction) {
        if (originalInstruction.num() < instruction.num() && instruction instanceof PhpForLoopHostInstructionImpl &&
          ((PhpForLoopHostInstructionImpl)instruction).conditionExecutedAtLeastOnce()) {
            // The pool size before and after shows whether the host's own expansion queued
            // anything. Only then is the ordinary successor list skipped.
            final int prevSize = processorPool.size();
            ((PhpForLoopHostInstructionImpl)instruction).appendSuccessors(processorPool, skippedLoopFalseHostInstruction);

            if (processorPool.size() > prevSize) {
                return;
            }
        }

        instruction.appendSuccessors(processorPool);
    }

    /**
     * Processes predecessors of the passed instruction; the instruction itself is processed only if {@code visitSelf} is set.
     */
    public static void processPredecessors(@NotNull PhpInstruction instruction, boolean visitSelf, @NotNull PhpInstructionProcessor processor) {
        // Default backward walk that keeps every predecessor except skipped-loop edges made
        // impossible by a non-empty array.
        processPredecessors(instruction, visitSelf, ALL_APPEND_PREDECESSOR_STRATEGY, processor);
    }

    @ApiStatus.Internal
    public static void processPredecessors(@NotNull PhpInstruction instruction, boolean visitSelf, @NotNull PhpInstructionProcessor processor,
                                           BitSet visited) {
        // Same as above, but with a caller-supplied visited set, so several walks can share what
        // they have already seen.
        processPredecessors(instruction, visitSelf, ALL_APPEND_PREDECESSOR_STRATEGY, processor, visited);

    }

    /**
     * Processes predecessors of the passed instruction ignoring every predecessor
     * that is located after the instruction being expanded (back edges ignore).
     */
    public static void processPredecessorsIgnoreBackEdges(@NotNull PhpInstruction instruction,
                                                          boolean visitSelf,
                                                          @NotNull PhpInstructionProcessor processor) {
        // Filters against each expanded instruction's own number, so every back edge met anywhere
        // in the walk is dropped.
        processPredecessors(instruction, visitSelf, IGNORE_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY, processor);
    }

    /**
     * Processes predecessors of the passed instruction ignoring every predecessor
     * that is not located before the initial instruction.
     */
    public static void processPredecessorsIgnoreInitialBackEdges(@NotNull PhpInstruction instruction,
                                                                 boolean visitSelf,
                                                                 @NotNull PhpInstructionProcessor processor) {
        // Filters against the start number only, so loops before the start are still walked in
        // full.
        processPredecessors(instruction, visitSelf, IGNORE_INITIAL_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY, processor);
    }

    @ApiStatus.Internal
    public static void processPredecessors(@NotNull PhpInstruction instruction,
                                           boolean visitSelf,
                                           @NotNull AppendPredecessorsStrategy appendPredecessorsStrategy,
                                           @NotNull PhpInstructionProcessor processor) {
        // The initial BitSet size is only a capacity hint. BitSet grows on demand, so larger
        // instruction numbers are still recorded.
        processPredecessors(instruction, visitSelf, appendPredecessorsStrategy, processor, new BitSet(instruction.num()));
    }

    /**
     * Breadth-first backward walk. toSkip marks ambiguous-condition instructions that pass without
     * being processed. initialEdgesToSkipInFirstPass holds loop entry edges that are deferred
     * until their host has been visited.
     */
    public static void processPredecessors(@NotNull PhpInstruction instruction,
                                           boolean visitSelf,
                                           @NotNull AppendPredecessorsStrategy appendPredecessorsStrategy,
                                           @NotNull PhpInstructionProcessor processor,
                                           BitSet visited) {
        final BitSet toSkip = new BitSet(visited.size());
        // Strategies that filter by the start instruction compare against this number for the
        // whole walk.
        final int initialNumber = instruction.num();
        MultiMap<PhpInstruction, PhpInstruction> initialEdgesToSkipInFirstPass = MultiMap.createSet();
        final Deque<PhpInstruction> processorPool = new ArrayDeque<>(50);

        if (visitSelf) {
            processorPool.add(instruction);
        }
        else {
            // Without visitSelf the start is not processed, but its predecessors are queued and
            // its ambiguous conditions are marked first.
            appendPredecessors(instruction, appendPredecessorsStrategy, initialNumber, processorPool, initialEdgesToSkipInFirstPass);
            setAmbiguousPredecessors((PhpInstructionImpl)instruction, processor, toSkip);
        }

        int c = 0;
        while (processorPool.size() > 0) {
            final PhpInstruction curInstruction = processorPool.getFirst();

            // Seeing the unvisited start again means a loop led back to it. The processor is told
            // before the instruction is processed as an ordinary node.
            if (!visitSelf && curInstruction == instruction) {
                processor.handleSelfInstructionRecurringProcess(instruction, curInstruction);
            }

            if (!visited.get(curInstruction.num())) {

                visited.set(curInstruction.num());
                // A marked ambiguous instruction counts as passed without calling process, so the
                // walk continues through it. A throw stop always yields false.
                boolean result = !stopOnThrowInspection(processor, curInstruction) && (toSkip.get(curInstruction.num()) || curInstruction.process(processor));
                // Instructions that terminate after a finally block are processed but not
                // expanded, so paths do not continue behind them.
                if (result && !((PhpInstructionImpl)curInstruction).isTerminatesAfterFinally()) {
                    appendPredecessors(curInstruction, appendPredecessorsStrategy, initialNumber, processorPool, initialEdgesToSkipInFirstPass);
                    setAmbiguousPredecessors((PhpInstructionImpl)curInstruction, processor, toSkip);
                }
                else if (!result && processor instanceof PhpInstructionExplicitStopListener) {
                    ((PhpInstructionExplicitStopListener)processor).handleExplicitTraversalTermination();
                }

                // When the walk reaches the start's own enclosing finally host, and that host has
                // no catch clauses, the predecessors that jumped into the finally are queued. This
                // happens whatever the processing result was.
                if (curInstruction instanceof PhpFinallyHostInstruction
                  && ((PhpInstructionImpl)instruction).getContainingBlockFinallyHostInstruction() == curInstruction
                  && !((PhpFinallyHostInstruction)curInstruction).haveCatchClauses()
                ) {
                    processorPool.addAll(((PhpFinallyHostInstruction)curInstruction).getInterruptiblePredecessors());
                }
            }
            else {
                // When visitSelf is set, the start is visited on its first dequeue, so a
                // recurrence is reported here instead.
                if (curInstruction == instruction) {
                    processor.handleSelfInstructionRecurringProcess(instruction, curInstruction);
                }

                // A revisited loop host releases its deferred entry edges, so the initial path
                // into the loop is walked only after the loop body. remove ensures this happens
                // once.
                processorPool.addAll(ObjectUtils.notNull(initialEdgesToSkipInFirstPass.remove(curInstruction), Collections::emptySet));
            }
            processorPool.removeFirst();
            ProgressManager.checkCanceled();
            if (c++ > 200000) {
                throw new PhpControlFlowException("Control flow (Predecessors) is too big. Initial instruction=" + instruction +
                                                " Last instruction=" + curInstruction);
            }
        }
    }

    /**
     * Collects the predecessors of one instruction, removes deferred loop entry edges, and hands
     * the rest to the strategy. When the strategy queues nothing, it retries with the deferred
     * edges.
     */
    private static void appendPredecessors(@NotNull PhpInstruction instruction,
                                           @NotNull AppendPredecessorsStrategy appendPredecessorsStrategy,
                                           int initialNumber,
                                           Deque<PhpInstruction> processorPool,
                                           MultiMap<PhpInstruction, PhpInstruction> initialEdgesToSkipInFirstPass) {
        List<PhpInstruction> predecessors = (List<PhpInstruction>)instruction.getPredecessors();
        // Only the false outcome of a condition, which is the exit path of a loop, defers the
        // entry edge of a for-loop host whose condition runs at least once.
        if (instruction instanceof PhpConditionInstruction && !((PhpConditionInstruction)instruction).getResult()) {
            for (PhpInstruction predecessor : predecessors) {
                if (predecessor instanceof PhpForLoopHostInstructionImpl
                  && ((PhpForLoopHostInstructionImpl)predecessor).conditionExecutedAtLeastOnce()) {
                    initialEdgesToSkipInFirstPass.putValue(predecessor,
                                                           ((PhpForLoopHostInstructionImpl)predecessor).getInitialInstructionToSkip());
                }
            }
        }
        // These are the deferred instructions of every host registered so far in this walk, not
        // just the ones for this instruction.
        Collection<PhpInstruction> instructionsToSkip = initialEdgesToSkipInFirstPass.values();
        if (ContainerUtil.intersects(predecessors, instructionsToSkip)) {
            // A new list is built only when there is an overlap, so the common case reuses the
            // instruction's own predecessor list.
            predecessors = new ArrayList<>(ContainerUtil.subtract(predecessors, instructionsToSkip));
        }

        final int prevSize = processorPool.size();
        appendPredecessorsStrategy.appendPredecessors(instruction, processorPool, initialNumber, predecessors);
        if (processorPool.size() == prevSize) {
            // If no predecessors were added, fall back to the skipped initial edges
            appendPredecessorsStrategy.appendPredecessors(instruction, processorPool, initialNumber, new ArrayList<>(instructionsToSkip));
        }
    }

    /**
     * Has an effect only for processors that ask to skip ambiguous predecessors. It marks their
     * numbers so the main loop passes them without calling process.
     */
    private static void setAmbiguousPredecessors(PhpInstructionImpl instruction, @NotNull PhpInstructionProcessor processor, BitSet toSkip) {
        if (processor.shouldSkipAmbiguousPredecessors()) {
            for (PhpInstruction ambiguousInstruction : instruction.getAmbiguousConditionsInstructions()) {
                toSkip.set(ambiguousInstruction.num());
            }
        }
    }

    /**
     * Process instructions of the flow from start to finish, stopping as soon as process() returns false.
     *
     * @return index of the instruction that stopped processing, or the number of instructions if none did
     * @see PhpInstruction#process(PhpInstructionProcessor)
     */
    public static int processFlow(@NotNull PhpControlFlow controlFlow, @NotNull PhpInstructionProcessor processor) {
        // Follows array order rather than graph edges, so each instruction is seen once, whatever
        // branches and loops exist. For example, with 5 instructions and a stop at index 2, the
        // result is 2; with no stop, it is 5.
        final PhpInstruction[] instructions = controlFlow.getInstructions();
        int i;
        for (i = 0; i < instructions.length; i++) {
            if (!instructions[i].process(processor)) {
                break;
            }
        }
        return i;
    }

    /**
     * Passes only loop host instructions to the processor, in array order. A false result from it
     * ends the whole flow scan.
     */
    public static void processLoopInstructions(@NotNull PhpControlFlow controlFlow, @NotNull Processor<PhpLoopHostInstructionImpl> processor) {
        processFlow(controlFlow, new PhpInstructionProcessor() {
            @Override
            public boolean processHostInstruction(PhpHostInstruction instruction) {
                if (instruction instanceof PhpLoopHostInstructionImpl) {
                    return processor.process((PhpLoopHostInstructionImpl)instruction);
                }
                return true;
            }
        });
    }

    /**
     * Finds the scope holder around the anchor and looks up the instruction of the given class
     * that is mapped to that anchor. Returns null when there is no scope holder or no match.
     */
    @Nullable
    public static <T extends PhpAccessInstruction> T getAccessInstruction(@NotNull PsiElement anchor,
                                                                          @NotNull Class<T> instructionClass) {
        PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(anchor);
        return scopeHolder != null ? scopeHolder.getControlFlow().getInstruction(anchor, instructionClass) : null;
    }

    @Nullable
    public static <T extends PhpAccessInstruction> T getAccessInstructionInScopeHolder(@Nullable PhpScopeHolder scopeHolder,
                                                                                       @NotNull PhpPsiElement anchor,
                                                                                       @NotNull Class<T> instructionClass) {
        // A null holder gives null, which lets callers pass a possibly missing scope holder
        // directly.
        if (scopeHolder == null) return null;
        PhpControlFlow flow = scopeHolder.getControlFlow();
        return flow.getInstruction(anchor, instructionClass);
    }

    @Nullable
    public static PhpCallInstruction getCallInstruction(@NotNull FunctionReference functionReference) {
        // Resolves through the enclosing scope holder's flow, so it is null when the reference has
        // no scope holder.
        return getInstruction(functionReference, PhpCallInstruction.class);
    }

    @Nullable
    public static <T extends PhpInstruction> T getInstruction(@NotNull PsiElement anchor, Class<T> aClass) {
        PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(anchor);
        return scopeHolder != null ? scopeHolder.getControlFlow().getInstruction(anchor, aClass) : null;
    }

    @Nullable
    public static PhpFirstClassCallableInstructionImpl getFirstClassCallableInstruction(@NotNull PhpCallableFunction reference) {
        // Looks up the first-class-callable instruction recorded for this reference in its scope
        // holder's flow.
        PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(reference);
        return scopeHolder.getControlFlow().getInstruction(reference, PhpFirstClassCallableInstructionImpl.class);
    }

    @Nullable
    public static PhpStatementInstruction getStatementInstruction(@NotNull PhpControlFlow controlFlow, @NotNull Statement statement) {
        // Uses the flow given by the caller, so no scope holder lookup is needed.
        return controlFlow.getInstruction(statement, PhpStatementInstruction.class);
    }

    @Nullable
    public static PhpStatementInstruction getStatementInstruction(@NotNull Statement statement) {
        PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(statement);
        return scopeHolder != null ? scopeHolder.getControlFlow().getInstruction(statement, PhpStatementInstruction.class) : null;
    }

    /**
     * Walks backward from the access and forwards only accesses to the same variable name to the
     * processor. The walk goes through MyVariableInstructionProcessor, which leaves other
     * instructions to the processor's own handling.
     */
    public static void processPreviousVariableAccesses(@NotNull PhpAccessVariableInstruction point,
                                                       boolean processSelf,
                                                       @NotNull PhpInstructionProcessor processor) {
        processPredecessors(point, processSelf, new MyVariableInstructionProcessor(point.getVariableName(), processor));
    }

    /**
     * With successorsOnly, each path stops at its first matching access, so only the nearest uses
     * are collected. Otherwise every reachable access to the name is gathered. The start
     * instruction itself is never included.
     */
    public static PhpAccessVariableInstruction @NotNull [] getFollowingVariableAccessInstructions(@NotNull PhpInstruction point,
                                                                                                  @NotNull CharSequence variableName,
                                                                                                  boolean successorsOnly) {
        final List<PhpAccessVariableInstruction> followingAccesses = new ArrayList<>();
        processSuccessors(point, false, new PhpInstructionProcessor() {
            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
                if (PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) {
                    followingAccesses.add(instruction);
                    return !successorsOnly;
                }
                return true;
            }
        });

        // Returns the shared empty array constant instead of allocating a new one when nothing
        // matched.
        if (followingAccesses.size() == 0) return PhpAccessVariableInstruction.EMPTY_ARRAY;
        return followingAccesses.toArray(PhpAccessVariableInstruction.EMPTY_ARRAY);
    }

    /**
     * True when the candidate is reached walking backward from the instruction, excluding the
     * instruction itself unless a loop leads back to it. Once the candidate is found, every later
     * processInstruction call returns false, so the remaining branches stop at their next node.
     */
    public static boolean isPredecessor(@NotNull PhpInstruction instruction, @NotNull PhpInstruction candidate) {
        final Ref<Boolean> isReachedRef = new Ref<>(false);
        processPredecessors(instruction, false, new PhpInstructionProcessor() {
            @Override
            public boolean processInstruction(PhpInstruction curInstruction) {
                if (curInstruction == candidate) {
                    isReachedRef.set(true);
                }
                return !isReachedRef.get();
            }
        });
        return isReachedRef.get();
    }

    /**
     * Checks for a closure whose use list names the variable as a read reference under
     * PhpWorkaroundUtil. Non-closures, missing or empty use lists, and unreadable names all give
     * false.
     */
    public static boolean isReferencedInUseList(@NotNull Function function, @NotNull Variable accessedVariable) {
        if (!function.isClosure()) return false;

        PhpUseList useList = PsiTreeUtil.findChildOfType(function, PhpUseList.class);
        if (useList == null) return false;
        Variable[] variables = PsiTreeUtil.getChildrenOfType(useList, Variable.class);

        if (ArrayUtil.isEmpty(variables)) {
            return false;
        }

        // Without a readable name there is nothing to compare against use-list entries.
        if (!accessedVariable.canReadName()) return false;

        String accessedVariableName = accessedVariable.getName();

        for (Variable variable : variables) {
            if (PhpLangUtil.equalsVariableNames(variable.getName(), accessedVariableName) && PhpWorkaroundUtil.isReadReference(variable)) return true;
        }

        return false;
    }

    public static boolean isPassByRefParameter(@NotNull Variable accessedVariable) {
        // Only the first local resolve result is checked, and no result gives false.
        PsiElement resolvedElement = accessedVariable.resolveLocal().stream().findFirst().orElse(null);

        return resolvedElement instanceof Parameter && ((Parameter)resolvedElement).isPassByRef();
    }

    /**
     * Checks whether some predecessor of the access reads or writes the variable by reference; the result is cached.
     */
    public static Boolean hasPredecessorWithRefAccess(@NotNull PhpAccessVariableInstruction accessInstruction, @NotNull Variable variable) {
        final Ref<Boolean> isReferenced = new Ref<>(false);

        processPredecessors(accessInstruction, false, new PhpInstructionProcessor() {
            @Override
            public boolean processInstruction(PhpInstruction instruction) {
                // The lookup uses the starting access, not the visited instruction, so a hit
                // returns this query's stored answer.
                Boolean result =
                  PhpControlFlowCacheUtil.tryFetchPreviouslyComputedResultFromCache(accessInstruction, variable.getName(), HAS_REF_ACCESS);
                if (result != null) {
                    isReferenced.set(result);
                    return false;
                }

                return super.processInstruction(instruction);
            }

            @Override
            public boolean processAccessVariableInstruction(@NotNull PhpAccessVariableInstruction instruction) {
                if (!super.processAccessVariableInstruction(instruction)) return false;

                // The starting access itself is ignored, so only earlier accesses to the same name
                // can mark the variable as referenced.
                if (instruction != accessInstruction &&
                  PhpLangUtil.equalsVariableNames(variable.getName(), instruction.getVariableName())) {
                    PhpAccessInstruction.Access access = instruction.getAccess();
                    isReferenced.set(isReferenced.get() || access.isWriteRef() || access.isReadRef());
                }
                // After the first by-reference read or write, every access returns false, so the
                // walk winds down instead of scanning the rest of the graph.
                return !isReferenced.get();
            }
        });

        Boolean result = isReferenced.get();
        // Stores the result for the starting access, including false, so the next call for the
        // same pair hits the cache.
        PhpControlFlowCacheUtil.updateCache(accessInstruction, variable.getName(), result, HAS_REF_ACCESS);

        return result;
    }

    /**
     * Checks three things in order: a by-reference closure use list, a by-reference parameter, and
     * a backward walk for a by-reference access. The first two apply only when the scope holder is
     * a Function. Non-variable anchors and unreadable names give false.
     */
    public static boolean isReferenced(@NotNull PhpScopeHolder scopeHolder, @NotNull PhpAccessVariableInstruction accessInstruction) {
        PhpPsiElement anchor = accessInstruction.getAnchor();

        if (anchor instanceof Variable) {
            Variable accessedVariable = (Variable)anchor;
            if (!accessedVariable.canReadName()) return false;

            if (scopeHolder instanceof Function) {
                Function function = (Function)scopeHolder;
                if (isReferencedInUseList(function, accessedVariable) || isPassByRefParameter(accessedVariable)) return true;
            }

            return hasPredecessorWithRefAccess(accessInstruction, accessedVariable);
        }

        return false;
    }

    /**
     * Keys for per-variable-name boolean maps, passed to PhpControlFlowCacheUtil. Each query kind
     * uses its own key so the two caches never mix.
     */
    private static final Key<Map<String, Boolean>> HAS_REF_ACCESS = Key.create("php.has.ref.access");
    private static final Key<Map<String, Boolean>> ALWAYS_NON_EMPTY_ARRAY = Key.create("php.array.always.non.empty");

    /**
     * Filters a backward walk to one variable name. Matching accesses reach the wrapped processor,
     * non-matching accesses just continue, and other instructions are dispatched to the wrapped
     * processor.
     */
    private static class MyVariableInstructionProcessor extends PhpInstructionProcessor {
        private final PhpInstructionProcessor myProcessor;
        private final CharSequence myVariableName;

        MyVariableInstructionProcessor(@NotNull CharSequence variableName, PhpInstructionProcessor processor) {
            myVariableName = variableName;
            myProcessor = processor;
        }

        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            if (PhpLangUtil.equalsVariableNames(myVariableName, instruction.getVariableName())) {
                return myProcessor.processAccessVariableInstruction(instruction);
            }
            return true;
        }

        @Override
        public boolean processInstruction(PhpInstruction instruction) {
            // Dispatches through instruction.process, so the wrapped processor receives the
            // type-specific callback rather than only the generic one.
            return instruction.process(myProcessor);
        }
    }

    /**
     * Runs the processor over each top-level namespace's flow and then over the file's own flow. A
     * false result ends only the current flow.
     */
    public static void processFile(@NotNull PhpFile file, @NotNull PhpInstructionProcessor collector) {
        try {
            StreamEx.of(file.getTopLevelDefs().values())
              .select(PhpNamespace.class)
              .map(PhpScopeHolder::getControlFlow)
              .append(file.getControlFlow())
              .forEach(cf -> processFlow(cf, collector));
        }
        catch (Exception e) {
            // Cancellation must propagate. Other control-flow exceptions end the scan silently,
            // and anything else is logged, which also skips the remaining flows.
            if (e instanceof ProcessCanceledException) throw (ProcessCanceledException)e;
            if (!(e instanceof ControlFlowException)) {
                LOG.warn("Exception while building control flow for " + file.getName(), e);
            }
        }
    }

    /**
     * Processes each instruction and then every instruction of the closures recorded after it,
     * using the same processor. Closures nested inside those closures are therefore visited too,
     * and any false result stops the scan.
     */
    @ApiStatus.Internal
    public static class PhpClosureVisitingInstructionProcessor extends PhpInstructionProcessor {
        @Override
        public boolean processInstruction(PhpInstruction instruction) {
            // A false result for the outer instruction skips its closures entirely.
            if (!super.processInstruction(instruction)) {
                return false;
            }

            for (Function function : ((PhpInstructionImpl)instruction).getClosuresAfter()) {
                for (PhpInstruction closureInstruction : function.getControlFlow().getInstructions()) {
                    if (!closureInstruction.process(this)) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Also processes the flows of declared functions and class methods, nested up to {@link #getLimit()} levels deep.
     */
    public static class PhpRecursiveInstructionProcessor extends PhpInstructionProcessor {
        /**
         * With the post-increment check below, nested flows run while the depth before increment
         * is at most 100. That allows nesting levels 0 through 100, so 101 levels; deeper
         * declarations are skipped silently.
         */
        private static final int DEPTH_LIMIT = 100;
        private int myDepth = 0;

        @Override
        public boolean processFunctionDeclarationInstruction(PhpFunctionDeclarationInstruction instruction) {
            // The nested flow is processed before the declaration itself, and its stop result is
            // ignored, so a false inside it does not end the outer scan.
            processFlow(instruction.getFunctionDeclaration());

            return super.processFunctionDeclarationInstruction(instruction);
        }

        @Override
        public boolean processClassDeclarationInstruction(PhpClassDeclarationInstruction instruction) {
            for (Method method : instruction.getClassDeclaration().getOwnMethods()) {
                processFlow(method);
            }

            return super.processClassDeclarationInstruction(instruction);
        }

        /**
         * The depth is decremented even when the limit blocked processing, which keeps the counter
         * balanced across every call. The counter is per instance, so one processor tracks one
         * nesting chain.
         */
        private void processFlow(@NotNull PhpScopeHolder scopeHolder) {
            if (myDepth++ <= getLimit()) {
                PhpControlFlowUtil.processFlow(scopeHolder.getControlFlow(), this);
            }
            myDepth--;
        }

        /**
         * Subclasses may override this to change how deep nested declarations are followed.
         */
        protected int getLimit() {
            return DEPTH_LIMIT;
        }
    }
}
