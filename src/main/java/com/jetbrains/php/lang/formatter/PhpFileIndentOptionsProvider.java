/*
 * For a PHP file that shares its view provider with a template language, supplies that template
 * language's indent options, so the whole file indents by the template. getTemplateFile picks the
 * first non-PHP root tree holding more than whitespace and PHP placeholders. getIndentOptions then
 * asks the other full-reformat providers about that tree, takes the first non-null answer, and
 * otherwise falls back to the template language's common settings. Plain PHP files, and files
 * whose other trees contain only PHP, get null.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.FileIndentOptionsProvider;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.PhpFile;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFileIndentOptionsProvider extends FileIndentOptionsProvider {
  @Override
  public @Nullable CommonCodeStyleSettings.IndentOptions getIndentOptions(@NotNull CodeStyleSettings settings, @NotNull PsiFile file) {
    if (file instanceof PhpFile) {
      final PsiFile templateFile = getTemplateFile(file);
      if (templateFile != null) {
        // This provider is excluded, and only providers that apply to a full reformat are
        // consulted.
        return FileIndentOptionsProvider.EP_NAME.extensions()
          .filter(provider -> provider.useOnFullReformat() && !(provider instanceof PhpFileIndentOptionsProvider))
          .map(provider -> provider.getIndentOptions(settings, templateFile))
          .filter(Objects::nonNull)
          .findFirst()
          .orElseGet(() -> settings.getCommonSettings(templateFile.getLanguage()).getIndentOptions());
      }
    }
    return null;
  }

  private static @Nullable PsiFile getTemplateFile(@NotNull PsiFile file) {
    final FileViewProvider fileViewProvider = file.getViewProvider();
    List<PsiFile> allFiles = fileViewProvider.getAllFiles();
    for (PsiFile rootFile : allFiles) {
      // A root tree made only of PHP placeholders and whitespace carries no template content, so
      // it is skipped in favour of a later one.
      if (!(rootFile instanceof PhpFile) && !containsOnlyWhitespaceAndPhpElements(file.getViewProvider(), rootFile)) {
        return rootFile;
      }
    }
    return null;
  }

  /**
   * Checks recursively whether every leaf under the element is either whitespace or an
   * outer-language placeholder backed by PHP. For example, an HTML tree of "<?php ... ?>\n"
   * returns true, while one containing "<div>" returns false.
   */
  private static boolean containsOnlyWhitespaceAndPhpElements(@NotNull FileViewProvider viewProvider, @NotNull PsiElement element) {
    if (!element.isValid()) {
      // Invalid and zero-length elements add no template content, so they count as harmless.
      return true;
    }
    if (element.getTextLength() == 0) {
      return true;
    }
    if (element.getFirstChild() == null) {
      if (element instanceof OuterLanguageElement) {
        // A placeholder counts as PHP only if the view provider finds a PHP element at its start
        // offset.
        final PsiElement phpElement = viewProvider.findElementAt(element.getTextRange().getStartOffset(), PhpLanguage.INSTANCE);
        return phpElement != null;
      }
      return element instanceof PsiWhiteSpace;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!containsOnlyWhitespaceAndPhpElements(viewProvider, child)) {
        return false;
      }
    }
    return true;
  }
}
