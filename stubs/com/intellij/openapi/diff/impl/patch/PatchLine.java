// Stand-in for the IDE platform's PatchLine: a context, added or removed line of a hunk.
package com.intellij.openapi.diff.impl.patch;

public class PatchLine {
  public enum Type { CONTEXT, ADD, REMOVE }

  private final Type myType;
  private final String myText;

  public PatchLine(Type type, String text) {
    myType = type;
    myText = text;
  }

  public Type getType() { return myType; }

  public String getText() { return myText; }
}
