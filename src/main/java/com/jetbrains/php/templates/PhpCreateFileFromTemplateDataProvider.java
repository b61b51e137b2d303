/*
 * Supplies what is needed to create a file from a template: template name, file path, base
 * directory, and properties computed for a given parent directory.
 */
package com.jetbrains.php.templates;

import com.intellij.psi.PsiDirectory;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public interface PhpCreateFileFromTemplateDataProvider {

  @NotNull
  String getTemplateName();

  @NotNull
  String getFilePath();

  @NotNull
  PsiDirectory getBaseDirectory();

  @NotNull
  Properties getProperties(@NotNull PsiDirectory templateFileParent);

}
