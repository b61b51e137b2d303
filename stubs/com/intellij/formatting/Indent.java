// Stand-in for the IDE platform's formatting Indent: how far a block is indented from its parent.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public class Indent {
  public enum Type { SPACES, NONE, NORMAL, LABEL, CONTINUATION, CONTINUATION_WITHOUT_FIRST }

  private static final Indent NONE = new Indent(Type.NONE, 0, false, false);
  private static final Indent NORMAL = new Indent(Type.NORMAL, 0, false, false);
  private static final Indent ABSOLUTE_NONE = new Indent(Type.NONE, 0, true, false);
  private static final Indent LABEL = new Indent(Type.LABEL, 0, false, false);
  private static final Indent CONTINUATION = new Indent(Type.CONTINUATION, 0, false, false);
  private static final Indent CONTINUATION_WITHOUT_FIRST = new Indent(Type.CONTINUATION_WITHOUT_FIRST, 0, false, false);

  private final Type myType;
  private final int mySpaces;
  private final boolean myAbsolute;
  private final boolean myRelativeToDirectParent;
  private final boolean myEnforceChildren;

  protected Indent(@NotNull Type type, int spaces, boolean absolute, boolean relativeToDirectParent) {
    this(type, spaces, absolute, relativeToDirectParent, false);
  }

  protected Indent(@NotNull Type type, int spaces, boolean absolute, boolean relativeToDirectParent, boolean enforceChildren) {
    myType = type;
    mySpaces = spaces;
    myAbsolute = absolute;
    myRelativeToDirectParent = relativeToDirectParent;
    myEnforceChildren = enforceChildren;
  }

  public static @NotNull Indent getNoneIndent() { return NONE; }

  public static @NotNull Indent getAbsoluteNoneIndent() { return ABSOLUTE_NONE; }

  public static @NotNull Indent getNormalIndent() { return NORMAL; }

  public static @NotNull Indent getNormalIndent(boolean relativeToDirectParent) { return new Indent(Type.NORMAL, 0, false, relativeToDirectParent); }

  public static @NotNull Indent getLabelIndent() { return LABEL; }

  public static @NotNull Indent getContinuationIndent() { return CONTINUATION; }

  public static @NotNull Indent getContinuationIndent(boolean relativeToDirectParent) {
    return new Indent(Type.CONTINUATION, 0, false, relativeToDirectParent);
  }

  public static @NotNull Indent getContinuationWithoutFirstIndent() { return CONTINUATION_WITHOUT_FIRST; }

  public static @NotNull Indent getSpaceIndent(int spaces) { return new Indent(Type.SPACES, spaces, false, false); }

  public static @NotNull Indent getSpaceIndent(int spaces, boolean relativeToDirectParent) {
    return new Indent(Type.SPACES, spaces, false, relativeToDirectParent);
  }

  public static @NotNull Indent getIndent(@NotNull Type type, boolean relativeToDirectParent, boolean enforceIndentToChildren) {
    return new Indent(type, 0, false, relativeToDirectParent, enforceIndentToChildren);
  }

  public static @NotNull Indent getIndent(@NotNull Type type, int spaces, boolean relativeToDirectParent, boolean enforceIndentToChildren) {
    return new Indent(type, spaces, false, relativeToDirectParent, enforceIndentToChildren);
  }

  public static @NotNull Indent getSmartIndent(@NotNull Type type) { return getIndent(type, false, false); }

  public @NotNull Type getType() { return myType; }

  public int getSpaces() { return mySpaces; }

  public boolean isAbsolute() { return myAbsolute; }

  public boolean isRelativeToDirectParent() { return myRelativeToDirectParent; }

  public boolean isEnforceIndentToChildren() { return myEnforceChildren; }

  /** The columns this indent adds with the given indent sizes. */
  public int getSize(int indentSize, int continuationIndentSize, int labelIndentSize) {
    switch (myType) {
      case NORMAL: return indentSize;
      case CONTINUATION:
      case CONTINUATION_WITHOUT_FIRST: return continuationIndentSize;
      case LABEL: return labelIndentSize;
      case SPACES: return mySpaces;
      default: return 0;
    }
  }

  @Override
  public String toString() { return myType + (myType == Type.SPACES ? "(" + mySpaces + ")" : ""); }
}
