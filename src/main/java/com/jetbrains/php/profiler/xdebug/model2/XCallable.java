/*
 * Identifies a profiled function by its source position and name, and both fields feed equality
 * and hashing, so callables with the same place and name are interchangeable as map keys.
 * createCallable interns the name and passes each new instance to the storage's createOrGet, then
 * uses whatever instance that returns.
 */
package com.jetbrains.php.profiler.xdebug.model2;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.containers.Interner;
import com.jetbrains.php.profiler.model.impl.ProfilerSourcePositionData;
import com.jetbrains.php.profiler.xdebug.model2.storage.XModelStorage;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

final public class XCallable {
  @NotNull public final ProfilerSourcePositionData mySourcePosition;
  @NlsSafe public final String myFunctionName;

  // placeholder for calls whose caller is not known
  public static final XCallable UNKNOWN = new XCallable(ProfilerSourcePositionData.NULL, "UNKNOWN");

  public static final String ALL_SCRIPTS = "<All scripts>";

  /**
   * Pseudo-callable for the whole snapshot; XModel compares against it by reference to answer
   * totals over all tree roots.
   */
  public static final XCallable CALLABLE_ROOT = new XCallable(ProfilerSourcePositionData.NULL, ALL_SCRIPTS);

  static final Interner<String> INTERNER = Interner.createWeakInterner();

  private XCallable(@NotNull ProfilerSourcePositionData sourcePosition, @NlsSafe String functionName) {
    mySourcePosition = sourcePosition;
    myFunctionName = functionName;
  }

  public static XCallable createCallable(XModelStorage storage, @NotNull ProfilerSourcePositionData sourcePosition, String functionName) {
    // The constructor is private, so every callable other than the two constants is created
    // through this path.
    return storage.createOrGet(new XCallable(sourcePosition, INTERNER.intern(functionName)));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    XCallable callable = (XCallable)o;
    return Objects.equals(mySourcePosition, callable.mySourcePosition)
           && Objects.equals(myFunctionName, callable.myFunctionName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mySourcePosition, myFunctionName);
  }
}
