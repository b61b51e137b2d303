/*
 * Splits text into lines, puts the message part's prefix at the start of each new line, and ends
 * an unfinished line when a different part begins; subclasses write the output in doPrint.
 */
package com.jetbrains.php.composer.actions.log;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

abstract class ComposerLogPrefixPrinter {
  private ComposerLogConsoleViewInterface.MessagePart myLastMessagePart;
  private boolean myFinishedWithNewLine = true;

  public void print(String text, ComposerLogConsoleViewInterface.MessagePart part, @Nullable ConsoleViewContentType outputType, @Nullable HyperlinkInfo info) {
    if (!myFinishedWithNewLine && myLastMessagePart != part) {
      doPrint("\n", ConsoleViewContentType.NORMAL_OUTPUT, null);
      myFinishedWithNewLine = true;
    }
    myLastMessagePart = part;
    // The split keeps each "\n" on its line and drops empty pieces, so "a\nb" becomes "a\n" and
    // "b"; only the first piece is prefixed, and the flag ends up false.
    List<String> split = Arrays.asList(StringUtil.split(text, "\n", false, true));
    for (String s : split) {
      if (myFinishedWithNewLine) {
        doPrint(part.getPrefix(), outputType, info);
      }
      doPrint(s, outputType, info);
      myFinishedWithNewLine = s.endsWith("\n");
    }
  }

  protected abstract void doPrint(String text, @Nullable ConsoleViewContentType outputType, @Nullable HyperlinkInfo info);
}
