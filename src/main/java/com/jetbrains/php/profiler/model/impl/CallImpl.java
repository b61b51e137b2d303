/*
 * Mutable holder for one call's total time and invocation count. Both start at zero and can be
 * changed through the setters or through the public fields.
 */
package com.jetbrains.php.profiler.model.impl;

import com.jetbrains.php.profiler.model.ProfilerModel;

public class CallImpl implements ProfilerModel.Call {
  public long myTime = 0;
  public int myInvocationCount = 0;

  public void setInvocationCount(int invocationCount) {
    myInvocationCount = invocationCount;
  }

  public void setTime(long time) {
    myTime = time;
  }

  @Override
  public long getTime() {
    return myTime;
  }

  @Override
  public int getInvocationCount() {
    return myInvocationCount;
  }
}
