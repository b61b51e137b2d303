// Stand-in for the IDE platform's AutoCompletionPolicy: whether a lone completion item is inserted without showing the list.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public enum AutoCompletionPolicy {
  NEVER_AUTOCOMPLETE, ALWAYS_AUTOCOMPLETE, SETTINGS_DEPENDENT, GIVE_CHANCE_TO_OVERWRITE;

  /** The item with this policy in place of its own. */
  public @NotNull LookupElement applyPolicy(@NotNull LookupElement element) {
    AutoCompletionPolicy policy = this;
    return new LookupElementDecorator<LookupElement>(element) {
      @Override
      public @NotNull AutoCompletionPolicy getAutoCompletionPolicy() {
        return policy;
      }
    };
  }
}
