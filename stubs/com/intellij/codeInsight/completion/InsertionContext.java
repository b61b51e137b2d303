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
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.PsiFileImpl;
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

  private PsiFile myCurrentFile;
  private String myCurrentText;

  /**
   * The file as the document stands now: when the document was changed since, the file is parsed again from its text (a copy that
   * knows the original file). Changes made to that PSI are first written back to the document.
   */
  public @NotNull PsiFile getFile() {
    syncPsiToDocument();
    String text = getDocument().getText();
    if (myCurrentFile == null || !text.equals(myCurrentText)) {
      if (myCurrentFile == null && text.equals(myFile.getText())) {
        myCurrentFile = myFile;
      }
      else {
        PsiFile fresh = PsiFileFactory.getInstance(getProject()).createFileFromText(myFile.getName(), myFile.getLanguage(), text);
        if (fresh instanceof PsiFileImpl) ((PsiFileImpl)fresh).setOriginalFile(myFile);
        myCurrentFile = fresh != null ? fresh : myFile;
      }
      myCurrentText = text;
    }
    return myCurrentFile;
  }

  /** Writes changes made to the PSI handed out by getFile into the document (only the changed middle part is replaced). */
  void syncPsiToDocument() {
    if (myCurrentFile == null) return;
    String psiText = myCurrentFile.getText();
    if (psiText.equals(myCurrentText)) return;
    Document document = getDocument();
    String docText = document.getText();
    int prefix = 0;
    while (prefix < psiText.length() && prefix < docText.length() && psiText.charAt(prefix) == docText.charAt(prefix)) prefix++;
    int suffix = 0;
    while (suffix < psiText.length() - prefix && suffix < docText.length() - prefix
           && psiText.charAt(psiText.length() - 1 - suffix) == docText.charAt(docText.length() - 1 - suffix)) {
      suffix++;
    }
    document.replaceString(prefix, docText.length() - suffix, psiText.substring(prefix, psiText.length() - suffix));
    myCurrentText = psiText;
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
