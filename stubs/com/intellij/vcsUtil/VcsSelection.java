// Stand-in for the IDE platform's VcsSelection: a range of a document whose history can be shown, with the action's text.
package com.intellij.vcsUtil;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public class VcsSelection {
  private final Document myDocument;
  private final int mySelectionStartLineNumber;
  private final int mySelectionEndLineNumber;
  private final String myActionName;

  public VcsSelection(@NotNull Document document, @NotNull TextRange textRange, @NotNull String actionName) {
    myDocument = document;
    int endOffset = textRange.getEndOffset();
    if (textRange.getLength() > 0) endOffset--;
    mySelectionStartLineNumber = document.getLineNumber(textRange.getStartOffset());
    mySelectionEndLineNumber = document.getLineNumber(endOffset);
    myActionName = actionName;
  }

  public @NotNull Document getDocument() { return myDocument; }

  public int getSelectionStartLineNumber() { return mySelectionStartLineNumber; }

  public int getSelectionEndLineNumber() { return mySelectionEndLineNumber; }

  public @NotNull String getActionName() { return myActionName; }
}
