package com.jetbrains.php.lang;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * The view provider of a PHP file: the PHP code, with the text outside the PHP tags in the file's
 * template data language. Each has its tree; in the data tree each PHP block is one outer element.
 */
public class PhpFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {
  private static final TemplateDataElementType TEMPLATE_DATA =
    new TemplateDataElementType("HTML in PHP", PhpLanguage.INSTANCE, PhpTokenTypes.HTML, PhpElementTypes.PHP_OUTER_TYPE);

  public PhpFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    super(manager, file, true);
  }

  PhpFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, boolean eventSystemEnabled) {
    super(manager, file, eventSystemEnabled);
  }

  @Override
  public @NotNull Language getBaseLanguage() {
    return PhpLanguage.INSTANCE;
  }

  @Override
  public @NotNull Set<Language> getLanguages() {
    return Set.of(PhpLanguage.INSTANCE, getTemplateDataLanguage());
  }

  @Override
  protected @NotNull MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile fileCopy) {
    return new PhpFileViewProvider(getManager(), fileCopy, false);
  }

  /** The data language's tree is read from the text outside the PHP tags. */
  @Override
  protected @Nullable PsiFile createFile(@NotNull Language lang) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    if (definition == null) return null;
    PsiFile file = definition.createFile(this);
    if (lang == getTemplateDataLanguage() && file instanceof PsiFileImpl) ((PsiFileImpl)file).setContentElementType(TEMPLATE_DATA);
    return file;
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
