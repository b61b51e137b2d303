// Stand-in for the IDE platform's LineIndentProvider: the indent of a new line at an offset, for the languages it serves (lineIndentProvider).
package com.intellij.psi.codeStyle.lineIndent;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LineIndentProvider {
  ExtensionPointName<LineIndentProvider> EP_NAME = ExtensionPointName.create("com.intellij.lineIndentProvider");

  /** The indent of the line at the offset, or null when the provider cannot tell (the formatter then decides). */
  @Nullable String getLineIndent(@NotNull Project project, @NotNull Editor editor, @Nullable Language language, int offset);

  boolean isSuitableForLanguage(@NotNull Language language);
}
