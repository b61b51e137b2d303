// Stand-in for the IDE platform's FormattingModel: the root block of a file and where the formatter writes white space.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface FormattingModel {
  @NotNull Block getRootBlock();

  /** The text the blocks are laid out in. */
  @NotNull CharSequence getText();

  /** Replaces the white space in the range; gives the range the new white space takes. */
  @NotNull TextRange replaceWhiteSpace(@NotNull TextRange textRange, @NotNull String whiteSpace);

  default void commitChanges() {
  }
}
