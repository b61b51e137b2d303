// Stand-in for the IDE platform's ProcessHandler: the life cycle of a running process and its listeners.
package com.intellij.execution.process;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile boolean myStartNotified;
  private volatile boolean myTerminating;
  private volatile Integer myExitCode;

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract @Nullable OutputStream getProcessInput();

  public void startNotify() {
    if (myStartNotified) return;
    myStartNotified = true;
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener listener : myListeners) listener.startNotified(event);
  }

  public boolean isStartNotified() { return myStartNotified; }

  public void addProcessListener(@NotNull ProcessListener listener) { myListeners.add(listener); }

  public void addProcessListener(@NotNull ProcessListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void removeProcessListener(@NotNull ProcessListener listener) { myListeners.remove(listener); }

  public void destroyProcess() {
    if (isProcessTerminated() || myTerminating) return;
    myTerminating = true;
    fireProcessWillTerminate(true);
    destroyProcessImpl();
  }

  public void detachProcess() {
    if (isProcessTerminated() || myTerminating) return;
    myTerminating = true;
    fireProcessWillTerminate(false);
    detachProcessImpl();
  }

  private void fireProcessWillTerminate(boolean willBeDestroyed) {
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener listener : myListeners) listener.processWillTerminate(event, willBeDestroyed);
  }

  public boolean isProcessTerminated() { return myTerminated.getCount() == 0; }

  public boolean isProcessTerminating() { return myTerminating && !isProcessTerminated(); }

  public @Nullable Integer getExitCode() { return myExitCode; }

  /** Waits until the process has ended and its listeners were told. */
  public boolean waitFor() {
    try {
      myTerminated.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public void notifyTextAvailable(@NotNull String text, @NotNull Key<?> outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    for (ProcessListener listener : myListeners) listener.onTextAvailable(event, outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    if (isProcessTerminated()) return;
    if (!myTerminating) {
      myTerminating = true;
      fireProcessWillTerminate(true);
    }
    myExitCode = exitCode;
    ProcessEvent event = new ProcessEvent(this, exitCode);
    for (ProcessListener listener : myListeners) listener.processTerminated(event);
    myTerminating = false;
    myTerminated.countDown();
  }

  protected void notifyProcessDetached() { notifyProcessTerminated(0); }

  public boolean isSilentlyDestroyOnClose() { return false; }
}
