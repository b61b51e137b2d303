/*
 * Uses the default word completion filter but turns word completion off in dumb mode.
 */
package com.jetbrains.php.completion;

import com.intellij.lang.DefaultWordCompletionFilter;

public class PhpWordCompletionFilter extends DefaultWordCompletionFilter {
  @Override
  public boolean isWordCompletionInDumbModeEnabled() {
    return false;
  }
}
