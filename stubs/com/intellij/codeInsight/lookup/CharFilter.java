// Stand-in for the IDE platform's CharFilter: an extension that decides what a typed character does to the shown completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.Nullable;

public abstract class CharFilter {
  public static final ExtensionPointName<CharFilter> EP_NAME = ExtensionPointName.create("com.intellij.lookup.charFilter");

  public enum Result {
    ADD_TO_PREFIX, SELECT_ITEM_AND_FINISH_LOOKUP, HIDE_LOOKUP
  }

  /** What the character does, or null to leave it to the next filter. */
  public abstract @Nullable Result acceptChar(char c, int prefixLength, Lookup lookup);
}
