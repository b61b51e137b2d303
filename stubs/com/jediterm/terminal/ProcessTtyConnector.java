// Stand-in for the terminal emulator library's ProcessTtyConnector: a TtyConnector over a process's streams.
package com.jediterm.terminal;

import java.awt.*;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public abstract class ProcessTtyConnector implements TtyConnector {
  private final Process myProcess;
  private final Charset myCharset;
  private final Reader myReader;
  private Dimension myPendingTermSize;
  private Dimension myPendingPixelSize;

  public ProcessTtyConnector(Process process, Charset charset) {
    myProcess = process;
    myCharset = charset;
    myReader = new InputStreamReader(process.getInputStream(), charset);
  }

  public Process getProcess() { return myProcess; }

  public Dimension getPendingTermSize() { return myPendingTermSize; }

  public Dimension getPendingPixelSize() { return myPendingPixelSize; }

  @Override
  public void resize(Dimension termSize, Dimension pixelSize) {
    myPendingTermSize = termSize;
    myPendingPixelSize = pixelSize;
    if (isConnected()) resizeImmediately();
  }

  protected void resizeImmediately() { }

  @Override
  public int read(char[] buf, int offset, int length) throws IOException { return myReader.read(buf, offset, length); }

  @Override
  public void write(byte[] bytes) throws IOException {
    myProcess.getOutputStream().write(bytes);
    myProcess.getOutputStream().flush();
  }

  @Override
  public void write(String string) throws IOException { write(string.getBytes(myCharset)); }

  @Override
  public boolean isConnected() { return myProcess.isAlive(); }

  @Override
  public int waitFor() throws InterruptedException { return myProcess.waitFor(); }

  @Override
  public void close() { myProcess.destroy(); }
}
