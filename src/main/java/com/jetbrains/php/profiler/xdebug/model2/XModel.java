/*
 * Holds a parsed profiler snapshot: storage with the call-tree roots and distinct callables, plus
 * statistics for each callable, and it can be attached to a VirtualFile as user data. Statistics
 * accumulate while the tree is built. calculateStatistics then walks each root and removes the
 * time and memory that recursion counted twice, so it belongs after all snapshots are added.
 * Queries for callers, callees, totals and maxima read those statistics, and treat CALLABLE_ROOT
 * as the sum over all roots.
 */
package com.jetbrains.php.profiler.xdebug.model2;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.profiler.xdebug.model2.statistics.XCallableStatisticsData;
import com.jetbrains.php.profiler.xdebug.model2.statistics.XCallableStatisticsDataWithMemory;
import com.jetbrains.php.profiler.xdebug.model2.statistics.XModelStatistics;
import com.jetbrains.php.profiler.xdebug.model2.storage.XLeafCall;
import com.jetbrains.php.profiler.xdebug.model2.storage.XModelStorage;

import gnu.trove.TObjectIntHashMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XModel {
  /**
   * communicated by XDebug
   */
  public static final String INTERNAL_FILE_NAME = "php:internal";
  /**
   * communicated by XDebug
   */
  @NlsSafe public static final String INTERNAL_FUNCTION_NAME_PREFIX = "php::";

  /**
   * prefixes of include calls, communicated by XDebug
   */
  public static final String[] INCLUDE_PREFIXES = {"require_once::", "require::",  "include_once::",  "include::",};

  /**
   * User-data key that ties a model to a file.
   */
  private static final Key<XModel> KEY = Key.create("profiler.xmodel.key");
  public final XModelStorage myXModelStorage;

  public final XModelStatistics myXModelStatistics = new XModelStatistics();

  public XModel() {
    myXModelStorage = new XModelStorage();
  }

  @Nullable
  public static XModel find(VirtualFile file) {
    return file.getUserData(KEY);
  }

  public static void removeFrom(VirtualFile file) {
    file.putUserData(KEY, null);
  }

  public static void store(VirtualFile file, XModel model) {
    file.putUserData(KEY, model);
  }

  /**
   * Each root gets a fresh depth map, so recursion is detected only within one tree.
   */
  public void calculateStatistics() {
    for (XCall it : myXModelStorage.myTreeRoots) {
      TObjectIntHashMap<XCallable> callStack = new TObjectIntHashMap<>();
      calculateStatistics(it, callStack);
    }
  }

  public Set<XCallable> getCallees(XCallable callableToGet) {
    if (callableToGet == XCallable.CALLABLE_ROOT) {
      // The root's callees are the callables of the top-level calls.
      return myXModelStorage.myTreeRoots.stream().map(e -> e.getCallable()).collect(Collectors.toSet());
    }
    if (callableToGet == null) return Collections.emptySet();
    // A callable with no statistics entry reports no callees.
    XCallableStatisticsData data = myXModelStatistics.getStatisticsMap().get(callableToGet);
    if(data == null) return Collections.emptySet();
    return data.myCallees;
  }

  public Set<XCallable> getCallers(XCallable callable) {
    if (callable == null) return Collections.emptySet();
    XCallableStatisticsData callableStatisticsData = myXModelStatistics.getStatisticsMap().get(callable);
    if (callableStatisticsData == null) {
      return Collections.emptySet();
    }
    // Callers are filled lazily: while the stored set is empty, each request scans every
    // callable's callees and adds the matches to that same set, so later requests reuse it.
    Set<XCallable> callers = callableStatisticsData.myCallers;
    if(callers.isEmpty()) {
      for (Map.Entry<XCallable, XCallableStatisticsData> it : myXModelStatistics.getStatisticsMap().entrySet()) {
        if (it.getValue().myCallees.contains(callable)) {
          callers.add(it.getKey());
        }
      }
    }
    return callers;
  }

  /**
   * Walks the tree depth-first, with callStack counting the open frames of each callable above the
   * current node. A call whose callable already has an open frame is nested inside itself. The
   * enclosing frame's cumulative values already include it, so they are subtracted once. Example:
   * f (cumulative 10) calling f (cumulative 4) adds 14 while building, and subtracting the inner
   * call here leaves 10.
   */
  private void calculateStatistics(@NotNull XCall subtreeRoot, TObjectIntHashMap<XCallable> callStack) {
    XCallable callable = subtreeRoot.getCallable();

    // Both checks are needed because entries are decremented back to zero rather than removed.
    if (callStack.contains(callable) && callStack.get(callable) > 0) {
      XCallableStatisticsData statistics = getStatistics(callable);
      statistics.subtractFromCumulativeTime(subtreeRoot.getCumulativeTime());
      if (statistics instanceof XCallableStatisticsDataWithMemory) {
        statistics.subtractFromCumulativeMemory(subtreeRoot.getCumulativeMemory());
      }
    }

    // Leaves have no children, so they only take the check above and never enter the stack.
    if (!(subtreeRoot instanceof XLeafCall)) {
      // TObjectIntHashMap returns 0 for a missing key, so the first frame stores 1.
      callStack.put(callable, callStack.get(callable) + 1);

      for (XCall it : subtreeRoot.getChildren(this)) {
        calculateStatistics(it, callStack);
      }
      // Decrementing after the children keeps siblings from being mistaken for nested calls.
      callStack.adjustValue(callable, -1);
    }
  }

  /**
   * Creates the entry on first use, with the memory-aware type when storage records memory, so
   * callers can add to it without null checks.
   */
  public XCallableStatisticsData getStatistics(XCallable callable) {
    XCallableStatisticsData statistics;
    if (myXModelStatistics.getStatisticsMap().containsKey(callable)) {
      statistics = myXModelStatistics.getStatisticsMap().get(callable);
    }
    else {
      statistics = myXModelStorage.isWithMemory() ? new XCallableStatisticsDataWithMemory() : new XCallableStatisticsData();
      myXModelStatistics.getStatisticsMap().put(callable, statistics);
    }
    return statistics;
  }

  private final Set<VirtualFile> myVirtualFiles = new HashSet<>();

  public void addVirtualFile(VirtualFile file) {
    myVirtualFiles.add(file);
  }

  public Set<VirtualFile> getVirtualFiles() {
    return myVirtualFiles;
  }

  public long getCumulativeTime() {
    return myXModelStorage.myTreeRoots.stream().mapToLong(e -> e.getCumulativeTime()).sum();
  }

  public long getCumulativeMemory() {
    return myXModelStorage.myTreeRoots.stream().mapToLong(e -> e.getCumulativeMemory()).sum();
  }

  public long getInvocationCount() {
    return myXModelStatistics.getSnapshotSummaryData().getNumberOfCalls();
  }

  /**
   * Starting at -1 lets a callable with zero cumulative value still be picked, and ties keep the
   * first one found; with no callables the assertion fails, or null is returned when assertions
   * are disabled.
   */
  public XCallable getMaxSummaryCumulativeTime() {
    XCallable max = null;
    long maxValue = -1;
    for (XCallable next : myXModelStorage.myCallables.getValues()) {
      long curValue = getCumulativeTime(next);
      if (maxValue < curValue) {
        max = next;
        maxValue = curValue;
      }
    }
    assert max != null;
    return max;
  }

  public XCallable getMaxSummaryCumulativeMemory() {
    XCallable max = null;
    long maxValue = -1;
    for (XCallable next : myXModelStorage.myCallables.getValues()) {
      long curValue = getCumulativeMemory(next);
      if (maxValue < curValue) {
        max = next;
        maxValue = curValue;
      }
    }
    assert max != null;
    return max;
  }

  /**
   * Unlike the two above, these start at 0, so only a callable with a positive value can win; when
   * none has one, the assertion fails, or null is returned when assertions are disabled.
   */
  public XCallable getMaxSummaryInvocationCount() {
    XCallable max = null;
    long maxValue = 0;
    for (XCallable next : myXModelStorage.myCallables.getValues()) {
      long curValue = getInvocationCount(next);
      if (maxValue < curValue) {
        max = next;
        maxValue = curValue;
      }
    }
    assert max != null;
    return max;
  }

  public XCallable getMaxOwnTime() {
    XCallable max = null;
    long maxValue = 0;
    for (XCallable next : myXModelStorage.myCallables.getValues()) {
      long curValue = getOwnTime(next);
      if (maxValue < curValue) {
        max = next;
        maxValue = curValue;
      }
    }
    assert max != null;
    return max;
  }

  /**
   * Precondition for these lookups: the callable must have a statistics entry, which callFinished
   * creates for every built call.
   */
  public long getInvocationCount(XCallable callable) {
    if(callable == XCallable.CALLABLE_ROOT) {
      return getInvocationCount();
    }
    return myXModelStatistics.getStatisticsMap().get(callable).getNumberOfCalls();
  }

  public long getCumulativeMemory(XCallable callable) {
    if(callable == XCallable.CALLABLE_ROOT) {
      return getCumulativeMemory();
    }
    return myXModelStatistics.getStatisticsMap().get(callable).getCumulativeMemory();
  }

  public long getOwnMemory(XCallable callable) {
    return myXModelStatistics.getStatisticsMap().get(callable).getOwnMemory();
  }

  public long getCumulativeTime(XCallable callable) {
    if(callable == XCallable.CALLABLE_ROOT) {
      return getCumulativeTime();
    }
    return myXModelStatistics.getStatisticsMap().get(callable).getCumulativeTime();
  }

  public long getOwnTime(XCallable callable) {
    return myXModelStatistics.getStatisticsMap().get(callable).getOwnTime();
  }
}
