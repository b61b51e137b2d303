// Stand-in for the IDE platform's PatchSyntaxException: a patch text that cannot be read.
package com.intellij.openapi.diff.impl.patch;

public class PatchSyntaxException extends Exception {
  private final int myLine;

  public PatchSyntaxException(int line, String message) {
    super(message + " (line " + (line + 1) + ")");
    myLine = line;
  }

  public int getLine() { return myLine; }
}
