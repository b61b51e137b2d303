// Stand-in for the IDE platform's DefaultWordCompletionFilter: says where completion of plain words from the file is offered (comments and strings).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public class DefaultWordCompletionFilter implements WordCompletionElementFilter {
  /**
   * True for every token here, unlike the platform, which allows only comments and string
   * literals.
   */
  @Override
  public boolean isWordCompletionEnabledIn(IElementType element) {
    return true;
  }

  @Override
  public boolean isWordCompletionInDumbModeEnabled() {
    return true;
  }
}
