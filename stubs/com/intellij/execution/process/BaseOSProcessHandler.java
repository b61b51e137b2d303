// Stand-in for the IDE platform's BaseOSProcessHandler: a handler over a real java.lang.Process whose output is read by threads.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class BaseOSProcessHandler extends BaseProcessHandler<Process> {
  protected final Process myProcess;
  protected final String myCommandLine;
  protected final Charset myCharset;
  private Thread myWaiter;

  public BaseOSProcessHandler(@NotNull Process process, @Nullable String commandLine, @Nullable Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    // A null charset becomes UTF-8 in this stub, so getCharset never gives null; the platform
    // keeps the null.
    myCharset = charset == null ? StandardCharsets.UTF_8 : charset;
  }

  public @NotNull Process getProcess() { return myProcess; }

  /** The options the output is read with; handlers that read otherwise override them. */
  protected @NotNull com.intellij.util.io.BaseOutputReader.Options readerOptions() { return new com.intellij.util.io.BaseOutputReader.Options(); }

  public String getCommandLine() { return myCommandLine; }

  public @Nullable Charset getCharset() { return myCharset; }

  @Override
  public void startNotify() {
    if (isStartNotified()) return;
    super.startNotify();
    Thread stdout = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread stderr = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    myWaiter = new Thread(() -> {
      int exitCode;
      try {
        exitCode = myProcess.waitFor();
        stdout.join();
        stderr.join();
      }
      catch (InterruptedException e) {
        exitCode = -1;
      }
      onOSProcessTerminated(exitCode);
    }, "process waiter: " + myCommandLine);
    myWaiter.setDaemon(true);
    stdout.start();
    stderr.start();
    myWaiter.start();
  }

  protected void onOSProcessTerminated(int exitCode) { notifyProcessTerminated(exitCode); }

  private @NotNull Thread reader(@NotNull InputStream stream, @NotNull Key<?> type) {
    Thread thread = new Thread(() -> {
      try (Reader reader = new InputStreamReader(stream, myCharset)) {
        char[] buffer = new char[8192];
        StringBuilder line = new StringBuilder();
        for (int n; (n = reader.read(buffer)) >= 0; ) {
          for (int i = 0; i < n; i++) {
            line.append(buffer[i]);
            if (buffer[i] == '\n') {
              notifyTextAvailable(line.toString(), type);
              line.setLength(0);
            }
          }
          if (!reader.ready() && line.length() > 0) {
            notifyTextAvailable(line.toString(), type);
            line.setLength(0);
          }
        }
        if (line.length() > 0) notifyTextAvailable(line.toString(), type);
      }
      catch (IOException ignored) {
        // the stream was closed when the process ended
      }
    }, "output reader: " + myCommandLine);
    thread.setDaemon(true);
    return thread;
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
    if (!isStartNotified()) startNotify();
  }

  @Override
  protected void detachProcessImpl() { notifyProcessDetached(); }

  @Override
  public boolean detachIsDefault() { return false; }

  @Override
  public @Nullable OutputStream getProcessInput() { return myProcess.getOutputStream(); }

  public boolean isProcessAlive() { return myProcess.isAlive(); }
}
