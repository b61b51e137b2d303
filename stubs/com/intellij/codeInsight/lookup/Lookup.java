// Stand-in for the IDE platform's Lookup: the shown completion list and the characters that choose an item from it.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface Lookup {
  char NORMAL_SELECT_CHAR = '\n';
  char REPLACE_SELECT_CHAR = '\t';
  char COMPLETE_STATEMENT_SELECT_CHAR = '\r';
  char AUTO_INSERT_SELECT_CHAR = (char)0;

  @Nullable LookupElement getCurrentItem();

  @NotNull List<LookupElement> getItems();

  @NotNull Editor getEditor();

  @Nullable PsiFile getPsiFile();

  boolean isCompletion();

  /** The element at the caret in the file. */
  @Nullable com.intellij.psi.PsiElement getPsiElement();

  @NotNull com.intellij.openapi.project.Project getProject();
}
