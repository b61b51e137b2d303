// Stand-in for the IDE platform's CreateFileFromTemplateAction: creates a file from a file template.
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.Properties;

public final class CreateFileFromTemplateAction {
  private static final Logger LOG = Logger.getInstance(CreateFileFromTemplateAction.class);

  private CreateFileFromTemplateAction() { }

  /**
   * Creates the file NAME in the directory from the template; the live-template default values fill the template's variables
   * (there is no editor here to step through them). Null when the file cannot be created.
   */
  public static @Nullable PsiFile createFileFromTemplate(@NotNull String name, @NotNull FileTemplate template, @NotNull PsiDirectory dir,
                                                         @Nullable String defaultTemplateProperty, boolean openFile,
                                                         @NotNull Map<String, String> liveTemplateDefaultValues) {
    Properties properties = new Properties();
    properties.putAll(liveTemplateDefaultValues);
    try {
      // Ignores openFile and defaultTemplateProperty; the platform opens the new file when
      // openFile is true.
      PsiElement element = FileTemplateUtil.createFromTemplate(template, name, properties, dir, null);
      return element.getContainingFile();
    }
    catch (Exception e) {
      LOG.warn("Cannot create " + name + " from template " + template.getName() + ": " + e.getMessage());
      return null;
    }
  }
}
