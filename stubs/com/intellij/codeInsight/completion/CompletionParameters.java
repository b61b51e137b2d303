// Stand-in for the IDE platform's CompletionParameters: where completion was asked for and how.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myCompletionType;
  private final int myOffset;
  private final int myInvocationCount;

  public CompletionParameters(@NotNull PsiElement position, @NotNull PsiFile originalFile, @NotNull CompletionType completionType,
                              int offset, int invocationCount) {
    myPosition = position;
    myOriginalFile = originalFile;
    myCompletionType = completionType;
    myOffset = offset;
    myInvocationCount = invocationCount;
  }

  /** The element at the caret, in the copy of the file that completion works on. */
  public @NotNull PsiElement getPosition() { return myPosition; }

  public @NotNull PsiFile getOriginalFile() { return myOriginalFile; }

  public @NotNull CompletionType getCompletionType() { return myCompletionType; }

  public int getOffset() { return myOffset; }

  public int getInvocationCount() { return myInvocationCount; }
}
