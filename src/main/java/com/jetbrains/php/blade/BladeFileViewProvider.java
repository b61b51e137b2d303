/*
 * Builds the PSI for a Blade file as two trees over one document: a Blade tree and a tree in the
 * template data language, which is HTML unless the project maps another. The data language is
 * resolved once in the constructor and reused by clones. createFile builds the data tree through a
 * TemplateDataElementType, so Blade text in it becomes outer elements. findCorrespondingPsiElement
 * maps an offset to the element in another language's tree.
 */
package com.jetbrains.php.blade;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.LanguageSubstitutors;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.templateLanguages.TemplateDataLanguageMappings;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BladeFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {
  private static final Logger LOG = Logger.getInstance(BladeFileViewProvider.class);

  private final Language myTemplateDataLanguage;

  public BladeFileViewProvider(PsiManager manager, VirtualFile file, boolean physical) {
    super(manager, file, physical);
    Language dataLanguage = getTemplateDataLanguage(file, manager.getProject());
    // A mapped data language that is itself a template language is replaced by plain text. Any
    // other language may still be swapped for a file-specific variant by the language
    // substitutors.
    myTemplateDataLanguage = dataLanguage instanceof TemplateLanguage
                             ? PlainTextLanguage.INSTANCE
                             : LanguageSubstitutors.getInstance().substituteLanguage(dataLanguage, file, manager.getProject());
  }

  /**
   * Used by cloneInner, so a copy keeps the resolved data language without consulting the mappings
   * again.
   */
  public BladeFileViewProvider(PsiManager manager, VirtualFile file, boolean physical, Language templateDataLanguage) {
    super(manager, file, physical);
    myTemplateDataLanguage = templateDataLanguage;
  }

  @Override
  public @NotNull Language getBaseLanguage() {
    return BladeLanguage.INSTANCE;
  }

  @Override
  public @NotNull Language getTemplateDataLanguage() {
    return myTemplateDataLanguage;
  }

  @Override
  public @NotNull Set<Language> getLanguages() {
    // Set.of throws on duplicate elements, so this depends on the data language being different
    // from BladeLanguage.
    return Set.of(BladeLanguage.INSTANCE, getTemplateDataLanguage());
  }

  @Override
  protected @NotNull MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile copy) {
    return new BladeFileViewProvider(getManager(), copy, false, myTemplateDataLanguage);
  }

  @Override
  protected @Nullable PsiFile createFile(@NotNull Language lang) {
    // A language with no registered parser definition gets no PSI file.
    ParserDefinition def = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    if (def == null) {
      return null;
    }

    if (lang == getTemplateDataLanguage()) {
      // Assumes the data language's parser creates a PsiFileImpl; setting the content element type
      // makes its tree be built through ourHtmlTemplateDataType.
      PsiFileImpl file = (PsiFileImpl)def.createFile(this);
      file.setContentElementType(ourHtmlTemplateDataType);
      return file;
    }

    if (lang == getBaseLanguage()) {
      return def.createFile(this);
    }
    return null;
  }

  /**
   * Keeps TEMPLATE_HTML_TEXT tokens as data text for the data-language parser and collapses the
   * remaining Blade text into BLADE_OUTER_TYPE elements.
   */
  private static final TemplateDataElementType ourHtmlTemplateDataType = new TemplateDataElementType("HTML TEMPLATE_DATA in Blade",
                                                                                                     BladeLanguage.INSTANCE,
                                                                                                     BladeTokenTypes.TEMPLATE_HTML_TEXT,
                                                                                                     BladeElementTypes.BLADE_OUTER_TYPE) {
    @Override
    protected boolean isInsertionToken(@Nullable IElementType tokenType, @NotNull CharSequence tokenSequence) {
      return tokenType == BladeTokenTypes.TEMPLATE_PHP_TEXT && StringUtil.startsWith(tokenSequence, "<?=") ||
        tokenType == BladeTokenTypes.TEXT_BLOCK_START || tokenType == BladeTokenTypes.RAW_TEXT_BLOCK_START;
    }
  };

  public static Language getTemplateDataLanguage(VirtualFile virtualFile, Project p) {
    // A file with no explicit template data mapping defaults to HTML.
    final Language language = TemplateDataLanguageMappings.getInstance(p).getMapping(virtualFile);
    return language == null ? HtmlFileType.INSTANCE.getLanguage() : language;
  }

  public static @Nullable PsiElement findCorrespondingPsiElement(@NotNull final PsiElement psiElementInOtherLanguage,
                                                                 final int offset,
                                                                 final Language newLanguage) {

    // Returns null if the element has no file, if that file is not viewed through a Blade
    // provider, or if there is no tree for newLanguage; otherwise the offset is reused as is,
    // because every tree spans the same document text.
    final PsiFile oldPsiFile = psiElementInOtherLanguage.getContainingFile();
    if (oldPsiFile == null) return null;

    FileViewProvider viewProvider = oldPsiFile.getViewProvider();
    if (!(viewProvider instanceof BladeFileViewProvider)) return null;

    final BladeFileViewProvider bladeViewProvider = (BladeFileViewProvider)viewProvider;
    final PsiFile phpPsiFile = bladeViewProvider.getPsi(newLanguage);
    if (phpPsiFile == null) return null;
    return findElementAt(phpPsiFile, offset);
  }
}
