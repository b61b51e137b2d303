// Stand-in for the IDE platform's ParenthesesInsertHandler: adds "()" after an inserted item, with the caret inside when the item takes parameters.
package com.intellij.codeInsight.completion.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public abstract class ParenthesesInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  public static final ParenthesesInsertHandler<LookupElement> WITH_PARAMETERS = getInstance(true);
  public static final ParenthesesInsertHandler<LookupElement> NO_PARAMETERS = getInstance(false);

  private final boolean mySpaceBeforeParentheses;
  private final boolean mySpaceBetweenParentheses;
  private final boolean myMayInsertRightParenthesis;

  protected ParenthesesInsertHandler(boolean spaceBeforeParentheses, boolean spaceBetweenParentheses, boolean mayInsertRightParenthesis) {
    mySpaceBeforeParentheses = spaceBeforeParentheses;
    mySpaceBetweenParentheses = spaceBetweenParentheses;
    myMayInsertRightParenthesis = mayInsertRightParenthesis;
  }

  public static @NotNull ParenthesesInsertHandler<LookupElement> getInstance(boolean hasParameters) {
    return getInstance(hasParameters, false, false, true, false);
  }

  /** With parameters the caret goes between the parentheses, otherwise after them. */
  public static @NotNull ParenthesesInsertHandler<LookupElement> getInstance(boolean hasParameters, boolean spaceBeforeParentheses,
                                                                             boolean spaceBetweenParentheses, boolean insertRightParenthesis,
                                                                             boolean spaceBetweenEmptyParentheses) {
    return new ParenthesesInsertHandler<>(spaceBeforeParentheses, hasParameters ? spaceBetweenParentheses : spaceBetweenEmptyParentheses,
                                          insertRightParenthesis) {
      @Override
      protected boolean placeCaretInsideParentheses(InsertionContext context, LookupElement item) {
        return hasParameters;
      }
    };
  }

  protected abstract boolean placeCaretInsideParentheses(InsertionContext context, T item);

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull T item) {
    Document document = context.getDocument();
    int offset = context.getTailOffset();
    CharSequence text = document.getCharsSequence();
    int next = offset;
    while (next < text.length() && (text.charAt(next) == ' ' || text.charAt(next) == '\t')) next++;
    boolean inside = placeCaretInsideParentheses(context, item);
    int caret;
    if (next < text.length() && text.charAt(next) == '(') {
      // The parentheses are there already: step over or into them.
      caret = next + 1;
      if (!inside) {
        int close = caret;
        while (close < text.length() && Character.isWhitespace(text.charAt(close))) close++;
        if (close < text.length() && text.charAt(close) == ')') caret = close + 1;
      }
    }
    else {
      String open = (mySpaceBeforeParentheses ? " " : "") + "(" + (mySpaceBetweenParentheses ? " " : "");
      String close = myMayInsertRightParenthesis ? (mySpaceBetweenParentheses ? " " : "") + ")" : "";
      document.insertString(offset, open + close);
      caret = offset + open.length() + (inside || close.isEmpty() ? 0 : close.length());
    }
    context.getEditor().getCaretModel().moveToOffset(caret);
    context.setTailOffset(caret);
  }
}
