package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;

/**
 * Represents type state after one of bitwise operations ({@code &}, {@code |}) with results of some logical (e.g. compare, or {@code !},
 * or with {@code true}/{@code false}).
 * <p>
 * E.g.: {@code assertTrue($a === $b | $c === $d)}. Former state coming from {@code $a === $b} is "converted" into this logical op state
 * after {@code |}.
 */
public class PhpBitLogicalOpsVariableDfaState extends PhpDfaDelegateBasedTypeState {

  public PhpBitLogicalOpsVariableDfaState(PhpDfaBasedTypeState delegate) {
    super("Logical Bit Op : " + delegate.toString(), delegate);
  }

  @Override
  public boolean coveredBy(Project project,
                           @NotNull PhpDfaBasedTypeState state,
                           boolean global,
                           MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // Two logical-bit-op states never cover each other, so a second bitwise step is not merged
    // into the first; every other state falls through to the delegate-based check.
    if (state instanceof PhpBitLogicalOpsVariableDfaState) {
      return false;
    }
    return super.coveredBy(project, state, global, skippedStates);
  }
}
