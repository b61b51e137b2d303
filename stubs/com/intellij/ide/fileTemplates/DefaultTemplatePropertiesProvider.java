// Stand-in for the IDE platform's DefaultTemplatePropertiesProvider: an extension adding variables for templates created in a directory.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;

import java.util.Properties;

public interface DefaultTemplatePropertiesProvider {
  ExtensionPointName<DefaultTemplatePropertiesProvider> EP_NAME = ExtensionPointName.create("com.intellij.defaultTemplatePropertiesProvider");

  void fillProperties(@NotNull PsiDirectory directory, @NotNull Properties props);
}
