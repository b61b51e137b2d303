// Stand-in for the IDE platform's LookupElementBuilder: a completion item with its lookup string.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public final class LookupElementBuilder {
  private final String myLookupString;

  private LookupElementBuilder(@NotNull String lookupString) {
    myLookupString = lookupString;
  }

  public static @NotNull LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString);
  }

  public @NotNull String getLookupString() { return myLookupString; }

  @Override
  public String toString() { return myLookupString; }
}
