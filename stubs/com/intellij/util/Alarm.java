// Stand-in for the IDE platform's Alarm: runs requests on the event thread after a delay; pending ones can be cancelled.
package com.intellij.util;

import javax.swing.*;
import java.util.ArrayList;
import java.util.List;

public class Alarm implements com.intellij.openapi.Disposable {
  private final List<Timer> myTimers = new ArrayList<>();

  /** Where requests run: on the event thread (Swing) or on a pooled thread. */
  public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private ThreadToUse myThreadToUse = ThreadToUse.SWING_THREAD;
  private volatile boolean myDisposed;

  public synchronized void addRequest(Runnable request, int delayMillis) {
    if (myDisposed) return;
    Timer[] holder = new Timer[1];
    Timer timer = new Timer(delayMillis, e -> {
      synchronized (this) { myTimers.remove(holder[0]); }
      if (myThreadToUse == ThreadToUse.POOLED_THREAD) com.intellij.util.concurrency.AppExecutorUtil.getAppExecutorService().execute(request);
      else request.run();
    });
    holder[0] = timer;
    timer.setRepeats(false);
    myTimers.add(timer);
    timer.start();
  }

  public void addRequest(Runnable request, long delayMillis) { addRequest(request, (int)delayMillis); }

  /** Runs the request after the delay (the modality does not hold requests back here). */
  public void addRequest(@org.jetbrains.annotations.NotNull Runnable request, int delayMillis, @org.jetbrains.annotations.Nullable com.intellij.openapi.application.ModalityState modalityState) {
    addRequest(request, delayMillis);
  }

  public synchronized int cancelAllRequests() {
    int count = myTimers.size();
    myTimers.forEach(Timer::stop);
    myTimers.clear();
    return count;
  }

  public synchronized boolean isEmpty() { return myTimers.isEmpty(); }

  public Alarm() { }

  public Alarm(@org.jetbrains.annotations.NotNull com.intellij.openapi.Disposable parent) { this(ThreadToUse.SWING_THREAD, parent); }

  public Alarm(@org.jetbrains.annotations.NotNull ThreadToUse threadToUse) { myThreadToUse = threadToUse; }

  /** Requests end (are cancelled) when the parent is disposed. */
  public Alarm(@org.jetbrains.annotations.NotNull ThreadToUse threadToUse, @org.jetbrains.annotations.Nullable com.intellij.openapi.Disposable parent) {
    myThreadToUse = threadToUse;
    if (parent != null) {
      com.intellij.openapi.util.Disposer.register(parent, () -> {
        myDisposed = true;
        cancelAllRequests();
      });
    }
  }

  public boolean isDisposed() { return myDisposed; }

  /** Ends the alarm: pending requests are cancelled and new ones are not run. */
  @Override
  public void dispose() {
    myDisposed = true;
    cancelAllRequests();
  }

  /** Requests end (are cancelled) when the parent is disposed. */
  public Alarm(@org.jetbrains.annotations.Nullable javax.swing.JComponent component, @org.jetbrains.annotations.NotNull com.intellij.openapi.Disposable parent) {
    // The component is ignored in this stub; the platform's Alarm holds requests until that
    // component is showing.
    com.intellij.openapi.util.Disposer.register(parent, () -> {
      myDisposed = true;
      cancelAllRequests();
    });
  }

  public void addComponentRequest(@org.jetbrains.annotations.NotNull Runnable request, int delayMillis) { addRequest(request, delayMillis); }
}
