/*
 * Stores a profiler call graph. A forward map goes from caller to callee to an aggregated call
 * record, and a reverse map goes from each callee to its set of callers. addCall adds to the
 * invocation count and time of one caller–callee edge and records the back edge. addCallee adds
 * own time and a count directly on the callable object. A null caller means a top-level call,
 * which works because both maps are HashMaps. Callables match by identity.
 */
package com.jetbrains.php.profiler.zend;

import com.intellij.openapi.util.Factory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.profiler.model.ProfilerModel;
import com.jetbrains.php.profiler.model.impl.CallImpl;
import com.jetbrains.php.profiler.model.impl.CallableImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZendProfilerModel implements ProfilerModel {

  /**
   * Used with ContainerUtil.getOrCreate to make a missing set, map or call record on first use.
   */
  private final Factory<Set<Callable>> CALLABLE_SET_FACTORY = () -> new HashSet<>();

  private final Factory<Map<Callable, Call>> CALLABLE_CALL_MAP_FACTORY = () -> new HashMap<>();

  private final Factory<Call> CALL_FACTORY = () -> new CallImpl();

  @NotNull
  private final Set<Callable> myCallables = new HashSet<>();

  @NotNull
  private final Map<Callable, Map<Callable, Call>> myCalls = new HashMap<>();

  @NotNull
  private final Map<Callable, Set<Callable>> myBackCalls = new HashMap<>();

  private final Set<VirtualFile> myVirtualFiles = new HashSet<>();

  @NotNull
  @Override
  public Set<Callable> getCallables() {
    return myCallables;
  }

  @NotNull
  @Override
  public Map<Callable, Call> getCallees(@Nullable Callable caller) {
    // Passing null returns the callees of top-level calls; the internal map itself is returned,
    // not a copy.
    final Map<Callable, Call> result = myCalls.get(caller);
    if (result != null) {
      return result;
    }
    else {
      return Collections.emptyMap();
    }
  }

  @NotNull
  @Override
  public Set<Callable> getCallers(@NotNull Callable callee) {
    final Set<Callable> result = myBackCalls.get(callee);
    if (result != null) {
      return result;
    }
    else {
      return Collections.emptySet();
    }
  }

  private Set<Callable> getOrCreateBackCalls(@NotNull Callable callee) {
    return ContainerUtil.getOrCreate(myBackCalls, callee, CALLABLE_SET_FACTORY);
  }

  private Call getOrCreateCall(@Nullable Callable caller, @NotNull Callable callee) {
    Map<Callable, Call> currentCalls = ContainerUtil.getOrCreate(myCalls, caller, CALLABLE_CALL_MAP_FACTORY);
    return ContainerUtil.getOrCreate(currentCalls, callee, CALL_FACTORY);
  }

  @Override
  public void addCall(@Nullable Callable caller, @NotNull Callable callee, long time) {
    // Repeated calls along the same edge share one record, so counts and times add up.
    final Call call = getOrCreateCall(caller, callee);

    call.setInvocationCount(call.getInvocationCount() + 1);
    call.setTime(call.getTime() + time);

    // The caller set can contain null for top-level calls.
    getOrCreateBackCalls(callee).add(caller);
  }

  @Override
  public void addCallee(@NotNull final CallableImpl callee, final long ownTime) {
    // This changes the callable's own fields, so totals build up only when the same instance is
    // passed each time.
    callee.myOwnTime += ownTime;
    callee.myInvocationCount += 1;
  }

  @Override
  public void addVirtualFile(VirtualFile vFile) {
    myVirtualFiles.add(vFile);
  }

  @Override
  public Set<VirtualFile> getVirtualFiles() {
    return myVirtualFiles;
  }


  @Override
  public String toString() {
    return "ProfilerModelImpl{" +
           "\n, myCallables=" + myCallables +
           ",\n myCalls=" + myCalls +
           ",\n myBackCalls=" + myBackCalls +
           ",\n myVirtualFiles=" + myVirtualFiles +
           '}';
  }

  @Override
  public boolean callablesAreEqual(Callable call1, Callable call2) {
    // Equality is reference identity, matching the callables shared through the builder's id
    // lookup.
    return call1 == call2;
  }
}
