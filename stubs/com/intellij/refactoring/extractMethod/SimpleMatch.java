// Stand-in for the IDE platform's SimpleMatch: a copy of extracted code found elsewhere, with what its variables are there.
package com.intellij.refactoring.extractMethod;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMatch {
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;
  private final Map<String, String> myChangedParameters = new LinkedHashMap<>();
  private String myChangedOutput;

  public SimpleMatch(@NotNull PsiElement start, @NotNull PsiElement end) {
    myStartElement = start;
    myEndElement = end;
  }

  public @NotNull PsiElement getStartElement() {
    return myStartElement;
  }

  public @NotNull PsiElement getEndElement() {
    return myEndElement;
  }

  /** Parameter (as written in the extracted code) to the text standing in its place in this copy. */
  public @NotNull Map<String, String> getChangedParameters() {
    return myChangedParameters;
  }

  public @Nullable String getChangedOutput() {
    return myChangedOutput;
  }

  public void changeOutput(@NotNull String name) {
    myChangedOutput = name;
  }

  /** Records that parameter stands for text here; false when it already stands for another text. */
  public boolean changeParameter(@NotNull String parameter, @NotNull String text) {
    String previous = myChangedParameters.get(parameter);
    if (previous != null) return previous.equals(text);
    myChangedParameters.put(parameter, text);
    return true;
  }
}
