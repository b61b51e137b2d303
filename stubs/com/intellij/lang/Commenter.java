// Stand-in for the IDE platform's Commenter: the comment syntax of a language (descriptor extension lang.commenter).
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface Commenter {
  @Nullable String getLineCommentPrefix();

  default @NotNull List<String> getLineCommentPrefixes() {
    List<String> prefixes = new ArrayList<>();
    String prefix = getLineCommentPrefix();
    if (prefix != null) prefixes.add(prefix);
    return prefixes;
  }

  @Nullable String getBlockCommentPrefix();

  @Nullable String getBlockCommentSuffix();

  @Nullable String getCommentedBlockCommentPrefix();

  @Nullable String getCommentedBlockCommentSuffix();
}
