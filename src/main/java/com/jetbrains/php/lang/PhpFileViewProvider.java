package com.jetbrains.php.lang;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import org.jetbrains.annotations.NotNull;

/**
 * The view provider of a PHP file: the PHP code, with the text outside the PHP tags in the file's
 * template data language.
 */
public class PhpFileViewProvider extends SingleRootFileViewProvider implements TemplateLanguageFileViewProvider {
  public PhpFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    super(manager, file, PhpLanguage.INSTANCE);
  }

  @Override
  public @NotNull Language getTemplateDataLanguage() {
    return getTemplateDataLanguage(getVirtualFile(), getManager().getProject());
  }

  /**
   * The language of the text outside the PHP tags. PHP files embed their code in HTML, and no
   * other template data language can be chosen for a file here, so it is HTML.
   */
  public static @NotNull Language getTemplateDataLanguage(@NotNull VirtualFile file, @NotNull Project project) {
    return HTMLLanguage.INSTANCE;
  }
}
