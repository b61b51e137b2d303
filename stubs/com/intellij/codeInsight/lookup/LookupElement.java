// Stand-in for the IDE platform's LookupElement: one item of a completion list.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;

public abstract class LookupElement {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  /** The text that completing the item inserts. */
  public abstract @NotNull String getLookupString();

  public @NotNull Set<String> getAllLookupStrings() {
    return Collections.singleton(getLookupString());
  }

  public @NotNull Object getObject() {
    return this;
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
