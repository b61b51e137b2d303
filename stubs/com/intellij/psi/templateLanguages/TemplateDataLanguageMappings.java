// Stand-in for the IDE platform's TemplateDataLanguageMappings: the project's choice of data language for template files.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service(Service.Level.PROJECT)
public final class TemplateDataLanguageMappings {
  private final Map<VirtualFile, Language> myMappings = new ConcurrentHashMap<>();

  public static @NotNull TemplateDataLanguageMappings getInstance(@NotNull Project project) {
    return project.getService(TemplateDataLanguageMappings.class);
  }

  /** The data language set for the file or the nearest folder above it; null when none is set. */
  public @Nullable Language getMapping(@Nullable VirtualFile file) {
    for (VirtualFile at = file; at != null; at = at.getParent()) {
      Language language = myMappings.get(at);
      if (language != null) return language;
    }
    return null;
  }

  public void setMapping(@NotNull VirtualFile file, @Nullable Language language) {
    if (language == null) myMappings.remove(file);
    else myMappings.put(file, language);
  }

  /** The data language of template files that have no mapping. */
  public static @NotNull Language getDefaultTemplateDataLanguage() {
    return HTMLLanguage.INSTANCE;
  }
}
