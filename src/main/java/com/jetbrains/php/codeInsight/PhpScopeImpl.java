/*
 * Builds a holder's control flow lazily on first request and keeps it in a Ref. The clear call
 * empties that Ref and resets the namespace name to its sentinel, so the next request rebuilds the
 * flow.
 */
package com.jetbrains.php.codeInsight;

import com.intellij.openapi.util.Ref;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpScopeImpl implements PhpScope {

  public static final String NOT_INITIALIZED = "$ NOT INITIALISED $";

  @NotNull
  private final PhpScopeHolder myScopeHolder;
  @Nullable
  private Ref<PhpControlFlow> myControlFlowRef;
  public String namespaceName = NOT_INITIALIZED;

  public PhpScopeImpl(@NotNull PhpScopeHolder scopeHolder) {
    myScopeHolder = scopeHolder;
  }

  /**
   * @return control flow for current scope. Control flow might be recalculated if expired.
   */
  @NotNull
  @Override
  public PhpControlFlow getControlFlow() {
    // A null Ref (never built) and a Ref emptied by clear both lead to a fresh build for the
    // holder, stored in a new Ref.
    PhpControlFlow controlFlow = myControlFlowRef != null ? myControlFlowRef.get() : null;
    if (controlFlow == null) {
      controlFlow = new PhpControlFlowBuilder(myScopeHolder).build();
      myControlFlowRef = new Ref<>(controlFlow);
    }

    return controlFlow;
  }

  @Override
  public void clear() {
    if (myControlFlowRef != null) {
      myControlFlowRef.set(null);
    }
    namespaceName = NOT_INITIALIZED;
  }
}
