/*
 * Insert handler for variable names inside a PHPDoc @param tag. It first inserts the variable as
 * ordinary variable completion does. Then, if the tag has a variable but no type before it, it
 * rewrites the whole tag using the presentation built by the completion contributor. Each failed
 * lookup on the way returns with only the variable inserted.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;

public final class PhpDocVariableInsertHandler implements InsertHandler<LookupElement> {

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    PhpVariableInsertHandler.getInstance().handleInsert(context, item);

    // Offset minus one picks the element just before the caret, which is the end of the text just
    // inserted.
    final PsiElement element = context.getFile().findElementAt(context.getEditor().getCaretModel().getOffset() - 1);
    final PhpDocParamTag paramTag = PhpPsiUtil.getParentByCondition(element, false, PhpDocParamTag.INSTANCEOF);

    if (paramTag == null) {
      return;
    }

    final PhpDocVariable docVar = PsiTreeUtil.getChildOfType(paramTag, PhpDocVariable.class);

    if (docVar == null) {
      return;
    }

    // A type already written before the variable is kept; the tag is only rewritten when no type
    // precedes it.
    final PhpDocType docType = PhpPsiUtil.getPrevSiblingByCondition(docVar, PhpDocType.INSTANCEOF);

    if (docType != null) {
      return;
    }

    final String paramPresentation = PhpCompletionContributor.createDocParamPresentation(paramTag);

    if (paramPresentation == null) {
      return;
    }

    final String paramTagText = paramTag.getText();
    final TextRange docVarRange = docVar.getTextRangeInParent();
    // The variable's range is relative to the tag. For example, "@param $a" has the variable at
    // 7..9 and becomes "@param " plus the presentation plus the empty tail.
    final String newParamTagText =
      paramTagText.substring(0, docVarRange.getStartOffset()) + paramPresentation + paramTagText.substring(docVarRange.getEndOffset());

    // The tag is swapped for a freshly parsed tag element rather than edited token by token.
    paramTag.replace(PhpPsiElementFactory.createPhpDocTag(docVar.getProject(), newParamTagText));
  }

  public static PhpDocVariableInsertHandler getInstance() {
    return instance;
  }

  private final static PhpDocVariableInsertHandler instance = new PhpDocVariableInsertHandler();

  private PhpDocVariableInsertHandler() {
  }
}
