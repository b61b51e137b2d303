/*
 * Base class for the PHP highlighters that records highlighted text ranges. Function references
 * and methods are narrowed to their name node, so only the name is highlighted rather than the
 * whole call or method body. All other elements use the platform's default occurrence handling.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpHighlightUsagesHandlerBase<T extends PsiElement> extends HighlightUsagesHandlerBase<T> {
  public PhpHighlightUsagesHandlerBase(Editor editor, PsiFile file) {
    super(editor, file);
  }

  @Override
  protected void addOccurrence(@NotNull PsiElement element) {
    // For a call such as foo($a, $b), only the range of foo is recorded.
    if (element instanceof FunctionReference) {
      addOccurrence(((FunctionReference)element).getNameNode());
    }
    else if (element instanceof Method) {
      addOccurrence(((Method)element).getNameNode());
    }
    else {
      super.addOccurrence(element);
    }
  }

  /**
   * A missing name node is ignored rather than failing. Ranges are always added as read usages,
   * never as write usages.
   */
  protected void addOccurrence(@Nullable ASTNode node) {
    if (node != null) {
      myReadUsages.add(node.getTextRange());
    }
  }
}
