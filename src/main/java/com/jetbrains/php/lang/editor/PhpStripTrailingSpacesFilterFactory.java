/*
 * Keeps trailing-whitespace stripping away from PHP heredocs and string literals, whose trailing
 * spaces belong to the value. The factory applies only to PHP and creates one filter per document.
 * The filter walks the PSI file and disables stripping over each such element's text range.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.parser.PhpElementTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Extension of {@link PsiBasedStripTrailingSpacesFilter.Factory}
 * that's disable trailing space stripping for element with {@link PhpElementTypes#HEREDOC} and {@link PhpElementTypes#STRING}
 */
public class PhpStripTrailingSpacesFilterFactory extends PsiBasedStripTrailingSpacesFilter.Factory {
  @NotNull
  @Override
  protected PsiBasedStripTrailingSpacesFilter createFilter(@NotNull final Document document) {
    return new PhpStripTrailingSpacesFilter(document);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Language language) {
    return language.is(PhpLanguage.INSTANCE);
  }

  private static class PhpStripTrailingSpacesFilter extends PsiBasedStripTrailingSpacesFilter {
    protected PhpStripTrailingSpacesFilter(@NotNull Document document) {
      super(document);
    }

    @Override
    protected void process(@NotNull PsiFile psiFile) {
      psiFile.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement element) {
          IElementType elementType = element.getNode().getElementType();
          if (elementType == PhpElementTypes.HEREDOC || elementType == PhpElementTypes.STRING) {
            // The whole literal is disabled at once, and its children are not visited because they
            // lie inside that range.
            disableRange(element.getTextRange(), false);
          }
          else {
            // All other elements recurse into their children, so strings nested at any depth are
            // still reached.
            super.visitElement(element);
          }
        }
      });
    }
  }
}
