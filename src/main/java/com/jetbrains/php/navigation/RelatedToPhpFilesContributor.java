package com.jetbrains.php.navigation;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.PhpFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Contributors of this type must be registered in plugin.xml -> extensionPoint, name = "relatedToPhpFilesContributor".
 */
public interface RelatedToPhpFilesContributor {

  ExtensionPointName<RelatedToPhpFilesContributor> EP_NAME = ExtensionPointName.create("com.jetbrains.php.relatedToPhpFilesContributor");

  /**
   * Implementations add files to relatedFiles. The set is shared across all contributors and PHP
   * roots, so only add to it; duplicates collapse.
   */
  void fillRelatedFiles(@NotNull PhpFile file, @NotNull Set<PsiFile> relatedFiles);
}
