// Stand-in for the IDE platform's LiveTemplateLookupElement: a completion item that stands for a live template.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LiveTemplateLookupElement extends LookupElement {
  private final String myLookupString;
  public final boolean sudden;
  private final String myDescription;

  protected LiveTemplateLookupElement(@NotNull String lookupString, @Nullable String description, boolean sudden) {
    myLookupString = lookupString;
    myDescription = description;
    this.sudden = sudden;
  }

  @Override
  public @NotNull String getLookupString() { return myLookupString; }

  public @Nullable String getDescription() { return myDescription; }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(myLookupString);
    presentation.setItemTextBold(!sudden);
    if (myDescription != null) presentation.setTypeText(myDescription);
  }
}
