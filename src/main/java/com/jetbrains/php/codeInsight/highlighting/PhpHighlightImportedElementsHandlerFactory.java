/*
 * Decides whether the element under the caret gets the imported-elements highlighter. Only a `use`
 * keyword qualifies, and only when its use list is a namespace import that sits inside a scope
 * where a use operator is allowed. Every other case returns null, which leaves the element to
 * other factories, such as the trait-use handling in the overriding-methods factory.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase;
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactoryBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHighlightImportedElementsHandlerFactory extends HighlightUsagesHandlerFactoryBase {
  @Nullable
  @Override
  public HighlightUsagesHandlerBase createHighlightUsagesHandler(@NotNull Editor editor, @NotNull PsiFile file, @NotNull PsiElement target) {
    // Any token other than `use` skips the whole block and reaches the final null.
    if (PhpPsiUtil.isOfType(target, PhpTokenTypes.kwUSE)) {
      PhpUseList useList = PhpUseImpl.getUseList(target);
      if (useList == null) {
        return null;
      }

      PsiElement parent = useList.getParent();

      // trait imports and closure 'use' lists are not namespace imports
      if (useList.isTraitImport() || parent instanceof Function) {
        return null;
      }

      // Without a scope that a use operator can belong to, no handler is created, even though the
      // use list passed the earlier checks.
      PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(parent);
      if (scope != null) {
        return new PhpHighlightImportedElementsHandler(editor, file, target);
      }
    }
    return null;
  }
}
