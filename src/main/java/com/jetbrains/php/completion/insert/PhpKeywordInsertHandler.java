/*
 * When a keyword completion is accepted, this handler picks one of two shared parentheses handlers
 * and runs it. The choice depends on the keyword and on the file's PHP code style, so it only
 * decides whether a space goes before the parentheses. The document is committed afterwards even
 * if the delegate throws. Keywords that are not listed get no handler, and nothing is inserted for
 * them.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpKeywordInsertHandler implements InsertHandler<LookupElement> {
  /**
   * The two shared handlers differ only in the second flag, the space before the parentheses; all
   * other options are the same.
   */
  private static final InsertHandler<LookupElement> SPACE_BEFORE = ParenthesesInsertHandler.getInstance(true, true, false, true, false);
  private static final InsertHandler<LookupElement> NO_SPACE_BEFORE = ParenthesesInsertHandler.getInstance(true, false, false, true, false);

  /**
   * This keyword token selects the code-style option below; it is compared by identity.
   */
  private final IElementType keyword;

  public PhpKeywordInsertHandler(@NotNull IElementType keyword) {
    this.keyword = keyword;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    InsertHandler<LookupElement> delegate = getInsertHandler(context.getFile());
    if (delegate != null) {
      try {
        delegate.handleInsert(context, item);
      }
      finally {
        // The commit sits in finally, so the PSI is brought in line with the document even when
        // the delegate fails.
        PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
      }
    }
  }

  @Nullable
  private InsertHandler<LookupElement> getInsertHandler(@NotNull final PsiFile file) {
    // Settings are read on each insert, so a code-style change applies to the next completion
    // without rebuilding the handler.
    CommonCodeStyleSettings commonSettings = CodeStyle.getLanguageSettings(file, PhpLanguage.INSTANCE);
    final PhpCodeStyleSettings customSettings = CodeStyle.getCustomSettings(file, PhpCodeStyleSettings.class);

    if (keyword == PhpTokenTypes.kwIF || keyword == PhpTokenTypes.kwELSEIF) {
      return getInsertHandler(commonSettings.SPACE_BEFORE_IF_PARENTHESES);
    }
    else if (keyword == PhpTokenTypes.kwWHILE) {
      return getInsertHandler(commonSettings.SPACE_BEFORE_WHILE_PARENTHESES);
    }
    else if (keyword == PhpTokenTypes.kwFOR || keyword == PhpTokenTypes.kwFOREACH) {
      return getInsertHandler(commonSettings.SPACE_BEFORE_FOR_PARENTHESES);
    }
    else if (keyword == PhpTokenTypes.kwSWITCH) {
      return getInsertHandler(commonSettings.SPACE_BEFORE_SWITCH_PARENTHESES);
    }
    else if (keyword == PhpTokenTypes.kwCATCH) {
      return getInsertHandler(commonSettings.SPACE_BEFORE_CATCH_PARENTHESES);
    }
    else if (keyword == PhpTokenTypes.kwFUNCTION) {
      // Closures (function) and short closures (fn) use the PHP-specific custom settings rather
      // than the common ones.
      return getInsertHandler(customSettings.SPACE_BEFORE_CLOSURE_LEFT_PARENTHESIS);
    }
    else if (keyword == PhpTokenTypes.kwFN) {
      return getInsertHandler(customSettings.SPACE_BEFORE_SHORT_CLOSURE_LEFT_PARENTHESIS);
    }
    else if (keyword == PhpTokenTypes.kwUSE) {
      // use and match ignore the code style and always get a space before the parentheses.
      return getInsertHandler(true);
    }
    else if (keyword == PhpTokenTypes.kwMATCH) {
      return getInsertHandler(true);
    }
    // Any other keyword yields null, so handleInsert neither inserts text nor commits.
    return null;
  }

  @NotNull
  private static InsertHandler<LookupElement> getInsertHandler(boolean spaceBeforeParentheses) {
    // No handler is created here: one of the two shared instances is returned through a raw-typed
    // local.
    InsertHandler handler = spaceBeforeParentheses ? SPACE_BEFORE : NO_SPACE_BEFORE;
    return handler;
  }

  @Override
  public String toString() {
    return "PhpKeywordInsertHandler{keyword=" + keyword + '}';
  }
}
