// Stand-in for the IDE platform's CompletionParameters: where completion was asked for and how.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myCompletionType;
  private final int myOffset;
  private final int myInvocationCount;
  private Editor myEditor;
  private CompletionProcess myProcess;

  public CompletionParameters(@NotNull PsiElement position, @NotNull PsiFile originalFile, @NotNull CompletionType completionType,
                              int offset, int invocationCount) {
    myPosition = position;
    myOriginalFile = originalFile;
    myCompletionType = completionType;
    myOffset = offset;
    myInvocationCount = invocationCount;
  }

  public CompletionParameters(@NotNull PsiElement position, @NotNull PsiFile originalFile, @NotNull CompletionType completionType,
                              int offset, int invocationCount, @NotNull Editor editor, @Nullable CompletionProcess process) {
    this(position, originalFile, completionType, offset, invocationCount);
    myEditor = editor;
    myProcess = process;
  }

  /** The element at the caret, in the copy of the file that completion works on. */
  public @NotNull PsiElement getPosition() { return myPosition; }

  /** The element at the caret in the original file (the leaf just before the caret when the caret ends it). */
  public @Nullable PsiElement getOriginalPosition() {
    PsiElement element = myOriginalFile.findElementAt(myOffset);
    if (element == null && myOffset > 0 || element != null && element.getTextRange().getStartOffset() == myOffset && myOffset > 0) {
      PsiElement before = myOriginalFile.findElementAt(myOffset - 1);
      if (before != null && (element == null || !(before instanceof com.intellij.psi.PsiWhiteSpace))) return before;
    }
    return element;
  }

  public @NotNull PsiFile getOriginalFile() { return myOriginalFile; }

  public @NotNull CompletionType getCompletionType() { return myCompletionType; }

  public int getOffset() { return myOffset; }

  public int getInvocationCount() { return myInvocationCount; }

  public boolean isAutoPopup() { return myInvocationCount == 0; }

  public boolean isExtendedCompletion() { return myCompletionType == CompletionType.BASIC && myInvocationCount >= 2; }

  public @NotNull Editor getEditor() {
    if (myEditor == null) throw new IllegalStateException("completion without an editor");
    return myEditor;
  }

  public @Nullable CompletionProcess getProcess() { return myProcess; }

  public @NotNull CompletionParameters withPosition(@NotNull PsiElement position, int offset) {
    CompletionParameters copy = new CompletionParameters(position, myOriginalFile, myCompletionType, offset, myInvocationCount);
    copy.myEditor = myEditor;
    copy.myProcess = myProcess;
    return copy;
  }

  public @NotNull CompletionParameters withInvocationCount(int invocationCount) {
    CompletionParameters copy = new CompletionParameters(myPosition, myOriginalFile, myCompletionType, myOffset, invocationCount);
    copy.myEditor = myEditor;
    copy.myProcess = myProcess;
    return copy;
  }
}
