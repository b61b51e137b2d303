/*
 * Shared lookups for intentions that rewrite use imports. From the caret element, findNearestUse
 * finds the enclosing use declaration and getElementToConvert picks the name segment where the
 * imported name is split. getName then reads from the editor document the part of the name after
 * that segment. Subclasses call these in both the availability check and the invocation.
 */
package com.jetbrains.php.lang.intentions.groupUse;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class PhpConvertUseIntentionBase extends PsiElementBaseIntentionAction {

  @Nullable
  protected PhpUse findNearestUse(@NotNull PsiElement element) {
    // A caret on a comma, semicolon or whitespace just after a declaration refers to the
    // declaration on its left.
    if (PhpPsiUtil.isOfType(element, PhpTokenTypes.opCOMMA, PhpTokenTypes.opSEMICOLON, TokenType.WHITE_SPACE)) {
      PsiElement use = element.getPrevSibling();
      if (use instanceof PhpUse) {
        return (PhpUse)use;
      }
    }

    PsiElement parent = element.getParent();
    if (parent instanceof PhpUse) {
      return (PhpUse)parent;
    }

    // Inside a namespace part the reference sits one level higher, so step up once before looking
    // for the use.
    if (parent instanceof PhpNamespaceReference) {
      parent = parent.getParent();
    }

    if (parent instanceof PhpReference) {
      PsiElement use = parent.getParent();
      if (use instanceof PhpUse) {
        return (PhpUse)use;
      }
    }

    return null;
  }

  @Nullable
  protected PsiElement getElementToConvert(@NotNull PsiElement element, @NotNull PhpUse use) {
    PsiElement parent = element.getParent();
    if (parent instanceof PhpNamespaceReference || parent instanceof PhpReference) {
      // On a separator inside the name, the segment to its left is used.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.opCOMMA, PhpTokenTypes.opSEMICOLON)) {
        return element.getPrevSibling();
      }
      // On a backslash, prefer the segment before it; with no previous sibling, as for a leading
      // backslash, use the one after.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.NAMESPACE_RESOLUTION)) {
        PsiElement elementToConvert = element.getPrevSibling();
        if (elementToConvert != null) {
          return elementToConvert;
        }
        return element.getNextSibling();
      }
      return element;
    }

    //otherwise fall back to the name of the imported reference
    PhpReference targetReference = use.getTargetReference();
    if (targetReference != null) {
      ASTNode nameNode = targetReference.getNameNode();
      if (nameNode != null) {
        return nameNode.getPsi();
      }
    }

    return null;
  }

  @NotNull
  protected String getName(@NotNull Editor editor, @NotNull PsiElement element, @NotNull PhpReference reference) {
    // Reads the document text from the end of the element to the end of the reference, e.g.
    // element A in A\B\C yields "\B\C" before PhpLangUtil.toName is applied.
    int startOffset = element.getTextRange().getEndOffset();
    int endOffset = reference.getTextRange().getEndOffset();
    String text = editor.getDocument().getText(TextRange.create(startOffset, endOffset));
    String name = PhpLangUtil.toName(text);
    if (StringUtil.isNotEmpty(name)) {
      //the part of the reference following the element
      return name;
    }
    else {
      //nothing follows the element, so its own text is used
      return element.getText();
    }
  }
}
