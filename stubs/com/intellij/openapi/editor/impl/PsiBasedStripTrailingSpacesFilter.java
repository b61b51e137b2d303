// Stand-in for the IDE platform's PsiBasedStripTrailingSpacesFilter: keeps trailing spaces on the lines of ranges a language marks (strings, heredocs) when a document is saved.
package com.intellij.openapi.editor.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.BitSet;

public abstract class PsiBasedStripTrailingSpacesFilter {
  private final Document myDocument;
  private final BitSet myDisabledLines = new BitSet();
  private boolean myAllDisabled;

  protected PsiBasedStripTrailingSpacesFilter(@NotNull Document document) {
    myDocument = document;
  }

  protected abstract void process(@NotNull PsiFile psiFile);

  /** Keeps the trailing spaces of the lines the range covers (the first line too, unless told not to). */
  protected final void disableRange(@NotNull TextRange range, boolean includeEndLine) {
    int first = myDocument.getLineNumber(range.getStartOffset());
    int last = myDocument.getLineNumber(range.getEndOffset());
    if (!includeEndLine && last > first) last--;
    myDisabledLines.set(first, last + 1);
  }

  protected final void disableAll() { myAllDisabled = true; }

  public boolean isStripSpacesAllowedForLine(int line) {
    return !myAllDisabled && !myDisabledLines.get(line);
  }

  public @NotNull Document getDocument() { return myDocument; }

  public abstract static class Factory {
    /** The filter of the document's file, or null when the factory does not apply to its language. */
    public @Nullable PsiBasedStripTrailingSpacesFilter createFilter(@Nullable Project project, @NotNull Document document) {
      if (project == null) return null;
      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
      if (file == null || !isApplicableTo(file.getLanguage())) return null;
      PsiBasedStripTrailingSpacesFilter filter = createFilter(document);
      filter.process(file);
      return filter;
    }

    protected abstract @NotNull PsiBasedStripTrailingSpacesFilter createFilter(@NotNull Document document);

    protected abstract boolean isApplicableTo(@NotNull Language language);
  }
}
