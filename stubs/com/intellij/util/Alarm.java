// Stand-in for the IDE platform's Alarm: runs requests on the event thread after a delay; pending ones can be cancelled.
package com.intellij.util;

import javax.swing.*;
import java.util.ArrayList;
import java.util.List;

public class Alarm {
  private final List<Timer> myTimers = new ArrayList<>();

  public synchronized void addRequest(Runnable request, int delayMillis) {
    Timer[] holder = new Timer[1];
    Timer timer = new Timer(delayMillis, e -> {
      synchronized (this) { myTimers.remove(holder[0]); }
      request.run();
    });
    holder[0] = timer;
    timer.setRepeats(false);
    myTimers.add(timer);
    timer.start();
  }

  public void addRequest(Runnable request, long delayMillis) { addRequest(request, (int)delayMillis); }

  public synchronized int cancelAllRequests() {
    int count = myTimers.size();
    myTimers.forEach(Timer::stop);
    myTimers.clear();
    return count;
  }

  public synchronized boolean isEmpty() { return myTimers.isEmpty(); }

  public Alarm() { }

  /** Requests end (are cancelled) when the parent is disposed. */
  public Alarm(@org.jetbrains.annotations.Nullable javax.swing.JComponent component, @org.jetbrains.annotations.NotNull com.intellij.openapi.Disposable parent) {
    com.intellij.openapi.util.Disposer.register(parent, this::cancelAllRequests);
  }

  public void addComponentRequest(@org.jetbrains.annotations.NotNull Runnable request, int delayMillis) { addRequest(request, delayMillis); }
}
