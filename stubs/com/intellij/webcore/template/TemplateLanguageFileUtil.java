// Stand-in for the IDE platform's TemplateLanguageFileUtil: the data language of a template file (HTML).
package com.intellij.webcore.template;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class TemplateLanguageFileUtil {
  private TemplateLanguageFileUtil() {
  }

  /** The language of the text around the template's constructs: HTML, as no per-file mapping is configured here. */
  public static @NotNull Language getTemplateDataLanguage(@NotNull Project project, @NotNull VirtualFile file) {
    return HTMLLanguage.INSTANCE;
  }
}
