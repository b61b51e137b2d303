// Stand-in for the IDE platform's TextResult: a live-template value that is plain text.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class TextResult implements Result {
  private final String myText;

  public TextResult(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() { return myText; }

  @Override
  public boolean equalsToText(String text, PsiElement context) { return text.equals(myText); }

  @Override
  public String toString() { return myText; }
}
