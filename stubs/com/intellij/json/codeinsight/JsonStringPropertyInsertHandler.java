// Stand-in for the IDE platform's JsonStringPropertyInsertHandler: completing inside a JSON string puts the whole quoted value in place.
package com.intellij.json.codeinsight;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public class JsonStringPropertyInsertHandler implements InsertHandler<LookupElement> {
  private final String myNewValue;

  public JsonStringPropertyInsertHandler(@NotNull String newValue) { myNewValue = newValue; }

  /** Replaces the string around the inserted text (quotes included, or just the inserted text when it is not quoted) with the quoted value. */
  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    Document document = context.getDocument();
    CharSequence text = document.getCharsSequence();
    int start = context.getStartOffset();
    int end = context.getTailOffset();
    int open = start - 1;
    while (open >= 0 && text.charAt(open) != '"' && text.charAt(open) != '\n') open--;
    if (open >= 0 && text.charAt(open) == '"') {
      int close = end;
      while (close < text.length() && text.charAt(close) != '"' && text.charAt(close) != '\n') close++;
      start = open;
      end = close < text.length() && text.charAt(close) == '"' ? close + 1 : close;
    }
    String replacement = "\"" + myNewValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    document.replaceString(start, end, replacement);
    context.getEditor().getCaretModel().moveToOffset(start + replacement.length());
  }
}
