/*
 * Base class for concrete callables. It keeps the caller link, the Call record, the accumulated
 * invocation count and own time, and an optional source position fixed at construction. The
 * summary getters return the public counters unchanged; subclasses supply presentation, search
 * key, PSI lookup and id.
 */
package com.jetbrains.php.profiler.model.impl;

import com.intellij.util.containers.Interner;
import com.jetbrains.php.profiler.model.ProfilerModel;

import org.jetbrains.annotations.Nullable;

public abstract class CallableImpl implements ProfilerModel.Callable {
  /**
   * A weak interner shared by all subclasses, so equal strings share one instance without the
   * interner keeping them alive.
   */
  static final Interner<String> INTERNER = Interner.createWeakInterner();

  ProfilerModel.Callable myBackCall;
  ProfilerModel.Call myCall;

  /**
   * Public fields that other code updates directly; getSummaryInvocationCount and
   * getSummaryOwnTime return them unchanged.
   */
  public int myInvocationCount = 0;
  public long myOwnTime = 0;

  @Nullable private final ProfilerSourcePositionData mySourcePosition;

  protected CallableImpl(@Nullable ProfilerSourcePositionData sourcePosition) {
    mySourcePosition = sourcePosition;
  }

  @Override
  public ProfilerModel.Callable getCaller() {
    return myBackCall;
  }

  @Override
  public void setCaller(ProfilerModel.Callable myBackCall) {
    this.myBackCall = myBackCall;
  }

  @Override
  public ProfilerModel.Call getCall() {
    return myCall;
  }

  @Override
  public void setCall(ProfilerModel.Call call) {
    myCall = call;
  }

  @Override
  public long getSummaryOwnTime() {
    return myOwnTime;
  }

  @Override
  public int getSummaryInvocationCount() {
    return myInvocationCount;
  }

  @Override
  @Nullable
  public ProfilerSourcePositionData getSourcePosition() {
    return mySourcePosition;
  }
}
