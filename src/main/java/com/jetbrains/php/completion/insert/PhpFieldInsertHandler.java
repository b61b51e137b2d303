/*
 * Insert handler for field references. Inside a PHPDoc reference whose previous sibling is a doc
 * static token, it inserts non-constant fields through the variable insert handler. Outside PHPDoc
 * it calls possiblyInsertThis from the reference handler. Constants, and PHPDoc references without
 * the static token, get no extra insertion.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;

import org.jetbrains.annotations.NotNull;

public class PhpFieldInsertHandler extends PhpReferenceInsertHandler {

  private final static PhpFieldInsertHandler INSTANCE = new PhpFieldInsertHandler();

  public static PhpFieldInsertHandler getInstance() {
    return INSTANCE;
  }

  protected PhpFieldInsertHandler() {
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement lookupElement) {
    PsiElement element = PsiUtilCore.getElementAtOffset(context.getFile(), context.getStartOffset());

    // A PhpDocRef parent means the reference is in a doc comment, and there possiblyInsertThis is
    // never called.
    if (element.getParent() instanceof PhpDocRef) {
      PsiElement prev = element.getPrevSibling();
      if (PhpPsiUtil.isOfType(prev, PhpDocTokenTypes.DOC_STATIC)) {
        final Object object = lookupElement.getObject();
        // The lookup object must be a Field that is not a constant; any other object, including a
        // constant, is left as inserted.
        if (object instanceof Field && !((Field) object).isConstant()) {
          PhpVariableInsertHandler.getInstance().handleInsert(context, lookupElement);
        }
      }
    }
    else {
      possiblyInsertThis(context, lookupElement);
    }
  }
}
