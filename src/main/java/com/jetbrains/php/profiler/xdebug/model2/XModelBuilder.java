/*
 * Turns a stream of parser events into the XModel's call trees and statistics. Callees arrive
 * before their callers. Each callFinished builds the current call and pushes it onto a pending
 * deque. Each processSubCall of the next call pops the most recent pending call and attaches it as
 * a child, while adding its time and memory to the caller's cumulative values. When a snapshot
 * ends, the calls still pending become tree roots, and onFinished runs the recursion correction on
 * them.
 */
package com.jetbrains.php.profiler.xdebug.model2;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.profiler.PhpSnapshotFormatException;
import com.jetbrains.php.profiler.model.impl.ProfilerSourcePositionData;
import com.jetbrains.php.profiler.xdebug.model2.statistics.XCallableStatisticsData;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

public class XModelBuilder implements XModelBuilderInterface {
  /**
   * Finished calls not yet claimed by a caller; the last element is the one finished most
   * recently.
   */
  final private Deque<XCall> myPendingList = new ArrayDeque<>();
  public final XModel myModel = new XModel();
  private final XCall.Builder myCurrentCallBuilder = new XCall.Builder();
  private boolean myVersionIsHigherThan3;

  public XModelBuilder() {
    this(false);
  }

  public XModelBuilder(boolean ignored) {}

  @Override
  public void onFinished() {
    myModel.calculateStatistics();
  }

  @Override
  public void onSnapshotStarted() throws PhpSnapshotFormatException {
    // A new snapshot must start with every call of the previous one either attached to a caller or
    // moved to the roots.
    if (myPendingList.size() > 0) {
      throw new PhpSnapshotFormatException("unbalanced calls");
    }
  }

  @Override
  public void onSnapshotFinished() throws PhpSnapshotFormatException {
    if (myPendingList.size() == 0) {
      throw new PhpSnapshotFormatException("unbalanced calls");
    }
    myModel.myXModelStorage.addTreeRoots(myPendingList);
    myPendingList.clear();
  }

  @Override
  public void callStarted(@NotNull String fileName, @NotNull String functionName, int lineNumber,
                          long ownTime) throws PhpSnapshotFormatException {
    // A call must be finished before the next one starts, and a clear builder is the sign of that.
    if (!myCurrentCallBuilder.isClear()) {
      throw new PhpSnapshotFormatException("unbalanced calls");
    }

    if (fileName.startsWith(XModel.INTERNAL_FILE_NAME)) {
      // internal functions have no source line
      lineNumber = 0;
    }

    XCallable callable = XCallable.createCallable(myModel.myXModelStorage, ProfilerSourcePositionData.createSourcePosition(fileName, lineNumber), functionName);
    // Cumulative values start equal to the own values and grow with each sub-call.
    myCurrentCallBuilder.setFunction(callable).setOwnTime(ownTime).setCumulativeTime(ownTime);
  }

  @Override
  public void callStarted(@NotNull String fileName, @NotNull String functionName, int lineNumber,
                          long ownTime, long ownMemorySize) throws PhpSnapshotFormatException {
    callStarted(fileName, functionName, lineNumber, ownTime);
    myCurrentCallBuilder.setOwnMemory(ownMemorySize).setCumulativeMemory(ownMemorySize);
  }

  @Override
  public void callFinished(boolean withMemory) throws PhpSnapshotFormatException {
    if (myCurrentCallBuilder.isClear()) {
      throw new PhpSnapshotFormatException("unbalanced call");
    }

    XCall builtCall = myCurrentCallBuilder.build(myModel.myXModelStorage);
    // Statistics are added once per built call, and calculateStatistics later removes recursive
    // double counting.
    myModel.myXModelStatistics.getSnapshotSummaryData().addToNumberOfCall(builtCall.getInvocationCount());
    myModel.myXModelStatistics.getSnapshotSummaryData().addToSummaryTime(builtCall.getOwnTime());

    XCallable callable = builtCall.getCallable();
    XCallableStatisticsData statistics = myModel.getStatistics(callable);
    statistics.addToNumberOfCall(builtCall.getInvocationCount());
    statistics.addToCumulativeTime(builtCall.getCumulativeTime());
    statistics.addToOwnTime(builtCall.getOwnTime());

    if (withMemory) {
      statistics.addToOwnMemory(builtCall.getOwnMemory());
      statistics.addToCumulativeMemory(builtCall.getCumulativeMemory());
    }
    // Callees are recorded from the built node's children, and getCallees later returns this set.
    statistics.myCallees.addAll(ContainerUtil.map(builtCall.getChildren(myModel), call -> call.getCallable() ));

    myPendingList.addLast(builtCall);
    myCurrentCallBuilder.clear();
  }

  @Override
  public void processSubCall(long time) throws PhpSnapshotFormatException {
    processSubCall(false, time, 0);
  }


  @Override
  public void processSubCall(long time, long memory) throws PhpSnapshotFormatException {
    processSubCall(true, time, memory);
  }


  @Override
  public void setVersionHigherThan3(boolean isHigherThan3) {
    myVersionIsHigherThan3 = isHigherThan3;
  }


  @Override
  public boolean isVersionIsHigherThan3() {
    return myVersionIsHigherThan3;
  }


  /**
   * Example: with pending [A, B] and current call C of own time 1, sub-call lines of 3 and then 5
   * give C a cumulative time of 9, attaching B first and then A.
   */
  private void processSubCall(boolean withMemory, long time, long memory) throws PhpSnapshotFormatException {
    if (myCurrentCallBuilder.isClear()) {
      throw new PhpSnapshotFormatException("unbalanced calls");
    }
    myCurrentCallBuilder.myCumulativeTime += time;
    myCurrentCallBuilder.myCumulativeMemory += memory;

    // With nothing pending, a zero-valued UNKNOWN leaf stands in as the callee, so the time still
    // belongs to a child, and it is counted as one call.
    if (myPendingList.size() == 0) {
      XCall.Builder builder = new XCall.Builder().setCumulativeTime(0).setOwnTime(0).setFunction(XCallable.UNKNOWN);
      if (withMemory) {
        builder.setCumulativeMemory(0).setOwnMemory(0);
      }
      myPendingList.addLast(builder.build(myModel.myXModelStorage));
      myModel.getStatistics(myModel.myXModelStorage.createOrGet(XCallable.UNKNOWN)).addToNumberOfCall(1);
      myModel.myXModelStatistics.getSnapshotSummaryData().addToNumberOfCall(1);
    }

    myCurrentCallBuilder.addChild(myPendingList.pollLast());
  }


  @Override
  public XModel getModel() {
    return myModel;
  }

  public void addVirtualFile(VirtualFile file) {
    myModel.addVirtualFile(file);
  }
}
