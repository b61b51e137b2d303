// Stand-in for the IDE platform's LanguageTextField: an editor text field whose text is code of a language.
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageTextField extends EditorTextField {
  private final Language myLanguage;

  public LanguageTextField(@Nullable Language language, @Nullable Project project, @NotNull String value) {
    super(value, project, language == null ? null : language.getAssociatedFileType());
    myLanguage = language;
  }

  public @Nullable Language getLanguage() {
    return myLanguage;
  }
}
