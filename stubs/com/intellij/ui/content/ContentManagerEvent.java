// Stand-in for the IDE platform's ContentManagerEvent: a tab was added, removed or selected (a remove query can be consumed to veto it).
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class ContentManagerEvent extends EventObject {
  private final Content myContent;
  private final int myIndex;
  private boolean myConsumed;

  public ContentManagerEvent(@NotNull Object source, @NotNull Content content, int index) {
    super(source);
    myContent = content;
    myIndex = index;
  }

  public @NotNull Content getContent() { return myContent; }

  public int getIndex() { return myIndex; }

  public void consume() { myConsumed = true; }

  public boolean isConsumed() { return myConsumed; }
}
