// Stand-in for the IDE platform's InsertionContext: the editor, file and offsets around a completion item being inserted.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class InsertionContext {
  private final Editor myEditor;
  private final PsiFile myFile;
  private final char myCompletionChar;
  private final LookupElement[] myElements;
  private final RangeMarker myStart;
  private RangeMarker myTail;
  private final RangeMarker mySelectionEnd;
  private boolean myAddCompletionChar;
  private Runnable myLaterRunnable;

  /** The item's text stands between startOffset and tailOffset; the typed identifier went on to selectionEndOffset. */
  public InsertionContext(@NotNull Editor editor, @NotNull PsiFile file, char completionChar, LookupElement @NotNull [] elements,
                          int startOffset, int tailOffset, int selectionEndOffset) {
    myEditor = editor;
    myFile = file;
    myCompletionChar = completionChar;
    myElements = elements;
    Document document = editor.getDocument();
    myStart = document.createRangeMarker(startOffset, startOffset);
    myTail = document.createRangeMarker(tailOffset, tailOffset);
    mySelectionEnd = document.createRangeMarker(selectionEndOffset, selectionEndOffset);
    myAddCompletionChar = completionChar != Lookup.NORMAL_SELECT_CHAR && completionChar != Lookup.REPLACE_SELECT_CHAR
                          && completionChar != Lookup.AUTO_INSERT_SELECT_CHAR && completionChar != Lookup.COMPLETE_STATEMENT_SELECT_CHAR;
  }

  public @NotNull Editor getEditor() { return myEditor; }

  public @NotNull Document getDocument() { return myEditor.getDocument(); }

  public @NotNull Project getProject() { return myFile.getProject(); }

  /**
   * The file as the document stands now: the document is committed first (the PSI outside the changed text stays), so what a
   * handler changes in the PSI is in the document at once, as the platform's PSI of a document is.
   */
  public @NotNull PsiFile getFile() {
    // Unlike the platform, whose getFile only returns the file, this stub commits the document on
    // every call.
    commitDocument();
    return myFile;
  }

  public int getStartOffset() { return myStart.getStartOffset(); }

  public int getTailOffset() { return myTail.getStartOffset(); }

  public void setTailOffset(int offset) {
    myTail = getDocument().createRangeMarker(offset, offset);
  }

  public int getSelectionEndOffset() { return mySelectionEnd.getStartOffset(); }

  public char getCompletionChar() { return myCompletionChar; }

  public LookupElement @NotNull [] getElements() { return myElements; }

  public boolean shouldAddCompletionChar() { return myAddCompletionChar; }

  public void setAddCompletionChar(boolean addCompletionChar) { myAddCompletionChar = addCompletionChar; }

  public void commitDocument() {
    PsiDocumentManager.getInstance(getProject()).commitDocument(getDocument());
  }

  public void setLaterRunnable(@NotNull Runnable runnable) { myLaterRunnable = runnable; }

  public Runnable getLaterRunnable() { return myLaterRunnable; }
}
