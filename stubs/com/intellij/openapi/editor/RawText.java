// Stand-in for the IDE platform's RawText: the text put on the clipboard by the editor, as it was before copy processing.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.Nullable;

public final class RawText {
  public final @Nullable String rawText;

  public RawText(@Nullable String rawText) {
    this.rawText = rawText;
  }
}
