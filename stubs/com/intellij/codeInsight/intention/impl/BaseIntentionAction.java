// Stand-in for the IDE platform's BaseIntentionAction: an intention holding its text.
package com.intellij.codeInsight.intention.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.util.IntentionName;
import org.jetbrains.annotations.NotNull;

public abstract class BaseIntentionAction implements IntentionAction {
  private String myText = "";

  @Override
  public @IntentionName @NotNull String getText() { return myText; }

  protected void setText(@IntentionName @NotNull String text) { myText = text; }

  @Override
  public String toString() { return getText(); }
}
