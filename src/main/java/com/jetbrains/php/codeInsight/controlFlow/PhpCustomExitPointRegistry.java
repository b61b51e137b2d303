/*
 * Builds and caches a version of a scope holder's control flow that follows per-function behaviour
 * recorded in indexes. getControlFlow stores the result on the scope holder until the next PSI
 * modification anywhere in the project. For PhpScopeImpl scopes a builder subclass re-handles each
 * call: functions in the always-throws index become throw instructions, those in the never-throws
 * index become never-throws call instructions, and custom no-return calls are followed by an
 * interruption. Holders with any other scope get their own flow back unchanged.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.jetbrains.php.codeInsight.PhpScope;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.PhpScopeImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpCallInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFinallyHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpNeverThrowsCallInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpThrowInterruptionInstruction;
import com.jetbrains.php.lang.psi.PhpNoReturnProvider;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCustomFunctionPredicateIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionAlwaysThrowsIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionNeverThrowsIndex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCustomExitPointRegistry {
  public static PhpControlFlow getControlFlow(@NotNull final PhpScopeHolder scopeHolder) {
    // The dependency on MODIFICATION_COUNT discards the cached flow after any PSI change in the
    // project, not only changes inside this holder.
    return CachedValuesManager.getCachedValue(scopeHolder, () -> CachedValueProvider.Result
      .createSingleDependency(getControlFlowWithExitPointsInternal(scopeHolder), PsiModificationTracker.MODIFICATION_COUNT));
  }

  @NotNull
  private static PhpControlFlow getControlFlowWithExitPointsInternal(@NotNull final PhpScopeHolder scopeHolder) {
    final PhpControlFlow originalFlow = scopeHolder.getControlFlow();
    final PhpScope scope = scopeHolder.getScope();
    if (scope instanceof PhpScopeImpl) {
      return new PhpControlFlowBuilderWithExitPoints(scopeHolder).build();
    }
    return originalFlow;
  }

  private static final class PhpControlFlowBuilderWithExitPoints extends PhpControlFlowBuilder {

    private PhpControlFlowBuilderWithExitPoints(@NotNull PhpScopeHolder scopeHolder) {
      super(scopeHolder);
    }

    @Override
    protected void processCall(@NotNull FunctionReference reference) {
      // Always-throws wins over every other case; the throw targets the catch list copied and the
      // top finally block current at this point of the build, and ordinary call processing is
      // skipped.
      if (PhpCustomFunctionPredicateIndex.matchesHierarchyAware(reference, PhpFunctionAlwaysThrowsIndex.class)) {
        final PhpAlwaysThrowInstructionImpl proxy = new PhpAlwaysThrowInstructionImpl(reference, getCatchMatchingListCopy(), getTopFinallyBlockInstruction());
        addThrowInstruction(reference, null, proxy);
      }
      else {
        final boolean customNoReturn = PhpNoReturnProvider.customNoReturn(reference);
        // A never-throws call gets its own instruction only when it is not also a custom no-return
        // call, so no-return takes precedence.
        if (!customNoReturn && PhpCustomFunctionPredicateIndex.matchesHierarchyAware(reference, PhpFunctionNeverThrowsIndex.class)) {
          addInstruction(new PhpNeverThrowsCallInstructionImpl(reference));
        }
        else {
          // The call is still emitted the ordinary way first, so the interruption below comes
          // after the call instruction in the flow.
          super.processCall(reference);
          if (customNoReturn) {
            interrupt();
            interruptFlow();
          }
        }
      }
    }
  }

  /**
   * Call instruction that also implements PhpThrowInterruptionInstruction, so an always-throws
   * call keeps its call data while counting as a throw interruption.
   */
  private static class PhpAlwaysThrowInstructionImpl extends PhpCallInstructionImpl implements PhpThrowInterruptionInstruction {
    private PhpAlwaysThrowInstructionImpl(@NotNull FunctionReference reference,
                                         @NotNull List<PhpHostInstruction> catchTargets,
                                         @Nullable PhpFinallyHostInstruction finallyHostInstruction) {
      super(reference, catchTargets, finallyHostInstruction);
    }
  }
}
