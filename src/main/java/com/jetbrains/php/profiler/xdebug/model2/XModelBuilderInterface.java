package com.jetbrains.php.profiler.xdebug.model2;

import com.jetbrains.php.profiler.PhpSnapshotFormatException;

import org.jetbrains.annotations.NotNull;

/**
 * Receives parse events for a profiler snapshot in order: snapshot start, call start/finish and
 * sub-call events, snapshot end, then onFinished once.
 */
public interface XModelBuilderInterface {
  void onFinished();
  public XModel getModel();
  void onSnapshotStarted() throws PhpSnapshotFormatException;

  void onSnapshotFinished() throws PhpSnapshotFormatException;

  /**
   * @param ln            line number<br>
   * @param ownTime       function time<br>
   */
  void callStarted(@NotNull String fileName, @NotNull String functionName, int ln, long ownTime) throws PhpSnapshotFormatException;


  void callStarted(@NotNull String fileName, @NotNull String functionName, int lno, long time, long memory)
    throws PhpSnapshotFormatException;

  /**
   * Must follow a callStarted; the finished call is kept pending until a parent claims it as a
   * sub-call.
   */
  void callFinished(boolean isWithMemory) throws PhpSnapshotFormatException;

  /**
   * adds the time of a sub-call to the current call and attaches the last finished call as its child
   */
  void processSubCall(long time) throws PhpSnapshotFormatException;

  /**
   * Same as the time-only form, additionally adding the sub-call memory to the current call's
   * cumulative memory.
   */
  void processSubCall(long time, long memory) throws PhpSnapshotFormatException;

  void setVersionHigherThan3(boolean isHigherThan3);

  boolean isVersionIsHigherThan3();
}
