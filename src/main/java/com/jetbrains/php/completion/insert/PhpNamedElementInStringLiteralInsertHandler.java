/*
 * Inserts a completed class or function name into a string literal. It builds the text from the
 * element's FQN, writing static members with '::', and escapes backslashes when the target is a
 * plain string literal outside doc comments. It then replaces the completed range and puts the
 * caret at its end.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.util.PhpStringUtil;

import org.jetbrains.annotations.NotNull;

public final class PhpNamedElementInStringLiteralInsertHandler implements InsertHandler<PhpLookupElement> {
  private static final PhpNamedElementInStringLiteralInsertHandler INSTANCE = new PhpNamedElementInStringLiteralInsertHandler();

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull PhpLookupElement lookupElement) {
    PhpNamedElement namedElement = lookupElement.getNamedElement();
    String resultString = lookupElement.getLookupString();

    // With no named element, the fqn is empty and the lookup string is left as it is.
    String fqn = namedElement != null ? namedElement.getFQN() : "";

    if (namedElement instanceof PhpClass || namedElement instanceof Function) {
      // For a static member, every '.' in the FQN becomes '::'; for example, an FQN X.m becomes
      // X::m.
      if (namedElement instanceof PhpClassMember && ((PhpClassMember)namedElement).getModifier().isStatic()) {
        resultString = namedElement.getFQN().replace(".", "::");
      }
      else {
        // A leading backslash is kept only when the lookup string already starts with one;
        // otherwise the presentable form of the FQN is used.
        resultString = resultString.startsWith("\\") ? fqn : PhpLangUtil.toPresentableFQN(fqn);
      }
    }
    PsiElement element = PsiUtilCore.getElementAtOffset(context.getFile(), context.getStartOffset());
    if (PhpPsiUtil.getParentByCondition(element, PhpDocComment.INSTANCEOF) == null &&
        PhpPsiUtil.isOfType(element, PhpTokenTypes.STRING_LITERAL)) {
      // Doubled backslashes are first collapsed to single ones, so escapeText starts from single
      // separators.
      resultString = resultString.replace("\\\\", "\\");
      resultString = PhpStringUtil.escapeText(resultString, false);
    }

    // Replaces from the start offset of the completed prefix, so text already in the literal
    // before the prefix is kept.
    context.getDocument().replaceString(context.getStartOffset(), context.getTailOffset(), resultString);
    // After the replace, the tail offset marks the end of the inserted text, so the caret lands
    // just after it.
    context.getEditor().getCaretModel().moveToOffset(context.getTailOffset());
  }


  private PhpNamedElementInStringLiteralInsertHandler() {
  }

  public static PhpNamedElementInStringLiteralInsertHandler getInstance() {
    return INSTANCE;
  }
}
