/*
 * Defines Blade comments as blocks wrapped in "{{--" and "--}}", with no line-comment prefix. The
 * commented-block prefix and suffix are null, so no markers are given for comments nested inside a
 * block.
 */
package com.jetbrains.php.blade.lang;

import com.intellij.lang.Commenter;

import org.jetbrains.annotations.Nullable;

public class BladeCommenter implements Commenter {
  public static final String BLOCK_PREFIX = "{{--";
  public static final String BLOCK_SUFFIX = "--}}";

  @Nullable
  public String getLineCommentPrefix() {
    return null;
  }

  @Nullable
  public String getBlockCommentPrefix() {
    return "{{--";
  }

  @Nullable
  public String getBlockCommentSuffix() {
    return "--}}";
  }

  @Nullable
  public String getCommentedBlockCommentPrefix() {
    return null;
  }

  @Nullable
  public String getCommentedBlockCommentSuffix() {
    return null;
  }
}
