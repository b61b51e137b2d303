/*
 * Rewrites a Smarty tag by replacing a string literal inside its first SmartyAttribute with a new
 * literal built from newContent; range is ignored. If there is no attribute, no literal, or the
 * creator returns null for every literal, the tag is returned unchanged.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.NotNull;

public class SmartyTagManipulator extends AbstractElementManipulator<SmartyTag> {
  @Override
  public SmartyTag handleContentChange(@NotNull SmartyTag element, @NotNull TextRange range, String newContent) throws IncorrectOperationException {
    // findChildOfType searches descendants, so the attribute found may be nested below the tag.
    final PsiElement attr = PsiTreeUtil.findChildOfType(element, SmartyAttribute.class);
    if (attr == null) return element;
    // Only direct children of the attribute are scanned; if creating a literal returns null, the
    // loop goes on to the next literal sibling.
    for (PsiElement e = attr.getFirstChild(); e != null; e = e.getNextSibling()) {
      if (PhpPsiUtil.isOfType(e, SmartyTokenTypes.STRING_LITERAL)) {
        final PsiElement newElement = new SmartyElementCreator(element.getProject()).createStringLiteral(newContent);
        if (newElement != null) {
          e.replace(newElement);
          return element;
        }
      }
    }
    return element;
  }
}
