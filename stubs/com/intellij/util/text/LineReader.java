// Stand-in for the IDE platform's LineReader: reads a stream's lines as bytes.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LineReader {
  private final InputStream myInput;

  public LineReader(@NotNull InputStream input) { myInput = input; }

  /** The lines without their line ends (\n, \r or \r\n). */
  public @NotNull List<byte[]> readLines() throws IOException {
    List<byte[]> lines = new ArrayList<>();
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c;
    boolean pendingLine = false;
    while ((c = myInput.read()) != -1) {
      if (c == '\n' || c == '\r') {
        lines.add(line.toByteArray());
        line.reset();
        pendingLine = false;
        if (c == '\r') {
          myInput.mark(1);
          int next = myInput.markSupported() ? myInput.read() : -1;
          if (next != '\n' && next != -1) {
            myInput.reset();
          }
        }
      }
      else {
        line.write(c);
        pendingLine = true;
      }
    }
    if (pendingLine) lines.add(line.toByteArray());
    return lines;
  }
}
