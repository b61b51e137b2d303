// Stand-in for the IDE platform's DeferredRemoteProcess: a remote process that is still being started; each call waits for it.
package com.intellij.remote;

import org.jetbrains.concurrency.Promise;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;

public class DeferredRemoteProcess extends RemoteProcess {
  private final CompletableFuture<Process> myProcess = new CompletableFuture<>();

  public DeferredRemoteProcess(Promise<? extends Process> promise) {
    promise.onSuccess(myProcess::complete);
    promise.onError(myProcess::completeExceptionally);
  }

  private Process get() {
    try {
      return myProcess.get();
    }
    catch (Exception e) {
      throw new IllegalStateException("The remote process was not started: " + e.getMessage(), e);
    }
  }

  @Override public OutputStream getOutputStream() { return get().getOutputStream(); }
  @Override public InputStream getInputStream() { return get().getInputStream(); }
  @Override public InputStream getErrorStream() { return get().getErrorStream(); }
  @Override public int waitFor() throws InterruptedException { return get().waitFor(); }
  @Override public int exitValue() { return get().exitValue(); }
  @Override public void destroy() { get().destroy(); }
  @Override public boolean killProcessTree() {
    Process process = get();
    if (process instanceof RemoteProcess remote) return remote.killProcessTree();
    process.destroyForcibly();
    return true;
  }
}
