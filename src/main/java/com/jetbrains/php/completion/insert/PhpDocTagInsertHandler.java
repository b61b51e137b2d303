/*
 * Insert handler for PHPDoc tag names: it optionally delegates to a symbol handler and closes an
 * inline tag that was opened with "{" but has no closing brace. Two shared instances exist, one
 * with a delegate built for a space character and one with no delegate. The brace check runs
 * before the delegate edits the document, and the brace is inserted after it.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpDocTagInsertHandler implements InsertHandler<LookupElement> {
  public static final PhpDocTagInsertHandler INSTANCE = new PhpDocTagInsertHandler(new PhpSymbolInsertHandler(' ', true));
  public static final PhpDocTagInsertHandler INSTANCE_WITHOUT_SPACE_SYMBOL = new PhpDocTagInsertHandler(null);
  @Nullable private final PhpSymbolInsertHandler myDelegateHandler;

  private PhpDocTagInsertHandler(@Nullable PhpSymbolInsertHandler delegateHandler) {
    myDelegateHandler = delegateHandler;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    // The tag is inspected before the delegate runs, because the delegate's edits could change
    // what lies at the start offset.
    PsiElement element = context.getFile().findElementAt(context.getStartOffset());
    PhpDocTag docTag = ObjectUtils.tryCast(element != null ? element.getParent() : null, PhpDocTag.class);
    // True when the tag's previous non-whitespace sibling is "{" but isInline reports false for
    // the tag, which is the case that gets a "}" appended.
    boolean inlineDocTagWithoutClosingRBrace = docTag != null &&
                                               PhpPsiUtil
                                                 .isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(docTag, true), PhpDocTokenTypes.DOC_LBRACE) &&
                                               !PhpDocTagImpl.isInline(docTag);

    if (myDelegateHandler != null) myDelegateHandler.handleInsert(context, item);

    if (inlineDocTagWithoutClosingRBrace) {
      // The commit brings the PSI in line with the delegate's text changes. The final false
      // argument inserts "}" without moving the caret past it.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
      EditorModificationUtil.insertStringAtCaret(context.getEditor(), "}", false, false);
    }
  }
}
