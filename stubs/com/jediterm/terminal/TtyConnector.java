// Stand-in for the terminal emulator library's TtyConnector: the character stream between a terminal widget and a process.
package com.jediterm.terminal;

import java.awt.*;
import java.io.IOException;

public interface TtyConnector {
  int read(char[] buf, int offset, int length) throws IOException;

  void write(byte[] bytes) throws IOException;

  void write(String string) throws IOException;

  boolean isConnected();

  void resize(Dimension termSize, Dimension pixelSize);

  int waitFor() throws InterruptedException;

  String getName();

  void close();
}
