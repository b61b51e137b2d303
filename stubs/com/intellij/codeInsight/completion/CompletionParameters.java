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

  /** The element of the original file where the caret's element (in the copy) starts. */
  public @Nullable PsiElement getOriginalPosition() {
    return myOriginalFile.findElementAt(myPosition.getTextRange().getStartOffset());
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
