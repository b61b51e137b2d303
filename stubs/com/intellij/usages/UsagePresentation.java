// Stand-in for the IDE platform's UsagePresentation: how a usage is shown (text chunks, icon, tooltip).
package com.intellij.usages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface UsagePresentation {
  TextChunk @NotNull [] getText();

  default @NotNull String getPlainText() {
    StringBuilder sb = new StringBuilder();
    for (TextChunk chunk : getText()) sb.append(chunk.getText());
    return sb.toString();
  }

  default @Nullable Icon getIcon() { return null; }

  default @Nullable String getTooltipText() { return null; }
}
