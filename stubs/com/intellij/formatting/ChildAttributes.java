// Stand-in for the IDE platform's ChildAttributes: the indent and alignment a new child block gets (used by the Enter handler).
package com.intellij.formatting;

import org.jetbrains.annotations.Nullable;

public class ChildAttributes {
  public static final ChildAttributes DELEGATE_TO_PREV_CHILD = new ChildAttributes(null, null);
  public static final ChildAttributes DELEGATE_TO_NEXT_CHILD = new ChildAttributes(null, null);

  private final Indent myChildIndent;
  private final Alignment myAlignment;

  public ChildAttributes(@Nullable Indent childIndent, @Nullable Alignment alignment) {
    myChildIndent = childIndent;
    myAlignment = alignment;
  }

  public @Nullable Indent getChildIndent() { return myChildIndent; }

  public @Nullable Alignment getAlignment() { return myAlignment; }
}
