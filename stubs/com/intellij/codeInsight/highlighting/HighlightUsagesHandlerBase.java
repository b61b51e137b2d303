// Stand-in for the IDE platform's HighlightUsagesHandlerBase: finds the targets at the caret and the ranges to highlight for them.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class HighlightUsagesHandlerBase<T extends PsiElement> {
  protected final @NotNull Editor myEditor;
  protected final @NotNull PsiFile myFile;
  protected List<TextRange> myReadUsages = new ArrayList<>();
  protected List<TextRange> myWriteUsages = new ArrayList<>();
  protected String myStatusText;
  protected String myHintText;

  protected HighlightUsagesHandlerBase(@NotNull Editor editor, @NotNull PsiFile file) {
    myEditor = editor;
    myFile = file;
  }

  public abstract @NotNull List<T> getTargets();

  protected abstract void selectTargets(@NotNull List<? extends T> targets, @NotNull Consumer<? super List<? extends T>> selectionConsumer);

  public abstract void computeUsages(@NotNull List<? extends T> targets);

  public @Nullable String getFeatureId() { return null; }

  /** Runs the handler: picks the targets and collects the ranges they are used at. */
  public void highlightUsages() {
    List<T> targets = getTargets();
    // Usages are only collected here. The platform's handler then also highlights them in the
    // editor and shows the status text.
    selectTargets(targets, selected -> computeUsages(selected));
  }

  protected void addOccurrence(@NotNull PsiElement element) {
    TextRange range = element.getTextRange();
    if (range != null) myReadUsages.add(range);
  }

  protected void buildStatusText(@Nullable String elementName, int refCount) {
    myStatusText = refCount > 0 ? refCount + " usage" + (refCount > 1 ? "s" : "") + (elementName != null ? " of " + elementName : "") + " found"
                                : "No usages" + (elementName != null ? " of " + elementName : "") + " found";
  }

  public @NotNull List<TextRange> getReadUsages() { return myReadUsages; }

  public @NotNull List<TextRange> getWriteUsages() { return myWriteUsages; }

  public @Nullable String getStatusText() { return myStatusText; }

  public @Nullable String getHintText() { return myHintText; }
}
