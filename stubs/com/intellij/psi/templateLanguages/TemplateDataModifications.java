// Stand-in for the IDE platform's TemplateDataModifications: the ranges of a template file that the data language sees as outer (template) fragments.
package com.intellij.psi.templateLanguages;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class TemplateDataModifications {
  private final List<TextRange> myOuterRanges = new ArrayList<>();
  private final List<Boolean> myInsertionMarks = new ArrayList<>();

  /** Marks a range as outer; isInsertion says the data language may need a placeholder there. */
  public void addOuterRange(@NotNull TextRange range, boolean isInsertion) {
    myOuterRanges.add(range);
    myInsertionMarks.add(isInsertion);
  }

  public void addOuterRange(@NotNull TextRange range) {
    addOuterRange(range, false);
  }

  public @NotNull List<TextRange> getOuterRanges() { return myOuterRanges; }

  public boolean isInsertion(int index) { return myInsertionMarks.get(index); }
}
