// Stand-in for the IDE platform's LookupElementBuilder: a completion item with its lookup string.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;

  private LookupElementBuilder(@NotNull String lookupString) {
    myLookupString = lookupString;
  }

  public static @NotNull LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString);
  }

  @Override
  public @NotNull String getLookupString() { return myLookupString; }

  private String myTypeText;
  private boolean myTypeGrayed;

  /** Shows the text (a type, for example) at the right of the item; grayed text is drawn dimmed. */
  public @NotNull LookupElementBuilder withTypeText(@org.jetbrains.annotations.Nullable String typeText, boolean grayed) {
    LookupElementBuilder copy = new LookupElementBuilder(myLookupString);
    copy.myTypeText = typeText;
    copy.myTypeGrayed = grayed;
    return copy;
  }

  public @NotNull LookupElementBuilder withTypeText(@org.jetbrains.annotations.Nullable String typeText) {
    return withTypeText(typeText, false);
  }

  public @org.jetbrains.annotations.Nullable String getTypeText() { return myTypeText; }

  public boolean isTypeGrayed() { return myTypeGrayed; }

  @Override
  public String toString() { return myLookupString; }
}
