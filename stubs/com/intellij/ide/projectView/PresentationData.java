// Stand-in for the IDE platform's PresentationData: a text, a location and an icon for showing an element.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class PresentationData implements ItemPresentation {
  private String myPresentableText;
  private String myLocationString;
  private Icon myIcon;
  private TextAttributesKey myAttributesKey;

  public PresentationData() {
  }

  public PresentationData(String presentableText, String locationString, Icon icon, @Nullable TextAttributesKey attributesKey) {
    myPresentableText = presentableText;
    myLocationString = locationString;
    myIcon = icon;
    myAttributesKey = attributesKey;
  }

  @Override public @Nullable String getPresentableText() { return myPresentableText; }
  @Override public @Nullable String getLocationString() { return myLocationString; }
  @Override public @Nullable Icon getIcon(boolean unused) { return myIcon; }
  public @Nullable TextAttributesKey getTextAttributesKey() { return myAttributesKey; }

  public void setPresentableText(@Nullable String text) { myPresentableText = text; }

  public void setLocationString(@Nullable String location) { myLocationString = location; }

  public void setIcon(@Nullable Icon icon) { myIcon = icon; }

  public void setAttributesKey(@Nullable TextAttributesKey key) { myAttributesKey = key; }
}
