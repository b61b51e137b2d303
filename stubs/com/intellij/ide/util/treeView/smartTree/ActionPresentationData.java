// Stand-in for the IDE platform's smartTree ActionPresentationData: a plain action presentation.
package com.intellij.ide.util.treeView.smartTree;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class ActionPresentationData implements ActionPresentation {
  private final String myText;
  private final String myDescription;
  private final Icon myIcon;

  public ActionPresentationData(String text, @Nullable String description, @Nullable Icon icon) {
    myText = text;
    myDescription = description;
    myIcon = icon;
  }

  @Override public String getText() { return myText; }
  @Override public @Nullable String getDescription() { return myDescription; }
  @Override public @Nullable Icon getIcon() { return myIcon; }
}
