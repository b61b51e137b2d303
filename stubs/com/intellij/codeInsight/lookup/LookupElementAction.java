// Stand-in for the IDE platform's LookupElementAction: an extra action offered on a completion item; performing it says what the list does next.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class LookupElementAction {
  private final Icon myIcon;
  private final String myText;

  protected LookupElementAction(@Nullable Icon icon, @NotNull String text) {
    myIcon = icon;
    myText = text;
  }

  public @Nullable Icon getIcon() { return myIcon; }

  public @NotNull String getText() { return myText; }

  public abstract Result performLookupAction();

  public static class Result {
    public static final Result HIDE_LOOKUP = new Result();
    public static final Result REFRESH_ITEM = new Result();

    /** Chooses the item, as if the user had picked it. */
    public static final class ChooseItem extends Result {
      public final LookupElement item;

      public ChooseItem(@NotNull LookupElement item) {
        this.item = item;
      }
    }
  }
}
