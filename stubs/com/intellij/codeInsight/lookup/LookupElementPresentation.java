// Stand-in for the IDE platform's LookupElementPresentation: how a completion item is shown (text, tail, type, icon, style).
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Color;

public class LookupElementPresentation {
  private String myItemText;
  private String myTailText;
  private boolean myTailGrayed;
  private Color myTailForeground;
  private String myTypeText;
  private Icon myTypeIcon;
  private boolean myTypeGrayed;
  private Icon myIcon;
  private boolean myItemTextBold;
  private boolean myItemTextUnderlined;
  private boolean myItemTextItalic;
  private boolean myStrikeout;
  private Color myItemTextForeground;
  private boolean myTypeIconRightAligned;

  /** The presentation the item gives of itself. */
  public static @NotNull LookupElementPresentation renderElement(@NotNull LookupElement element) {
    LookupElementPresentation presentation = new LookupElementPresentation();
    element.renderElement(presentation);
    return presentation;
  }

  public boolean isReal() { return false; }

  public @Nullable String getItemText() { return myItemText; }
  public void setItemText(@Nullable String text) { myItemText = text; }
  public void setItemText(@Nullable String text, boolean strikeout, boolean bold) {
    myItemText = text;
    myStrikeout = strikeout;
    myItemTextBold = bold;
  }

  public @Nullable String getTailText() { return myTailText; }
  public boolean isTailGrayed() { return myTailGrayed; }
  public void setTailText(@Nullable String text) { setTailText(text, false); }
  public void setTailText(@Nullable String text, boolean grayed) {
    myTailText = text;
    myTailGrayed = grayed;
  }
  /** A tail drawn in the colour. */
  public void setTailText(@Nullable String text, @Nullable Color foreground) {
    myTailText = text;
    myTailForeground = foreground;
  }
  public @Nullable Color getTailForeground() { return myTailForeground; }
  /**
   * The platform keeps each appended piece with its own greyed flag; this stub keeps one flag for
   * the whole tail, set by the last append.
   */
  public void appendTailText(@NotNull String text, boolean grayed) {
    myTailText = myTailText == null ? text : myTailText + text;
    myTailGrayed = grayed;
  }
  /**
   * The italic style is dropped here; the platform draws the appended text in italics.
   */
  public void appendTailTextItalic(@NotNull String text, boolean grayed) { appendTailText(text, grayed); }
  public void clearTail() { myTailText = null; }

  public @Nullable String getTypeText() { return myTypeText; }
  public void setTypeText(@Nullable String text) { myTypeText = text; }
  public void setTypeText(@Nullable String text, @Nullable Icon icon) {
    myTypeText = text;
    myTypeIcon = icon;
  }
  public @Nullable Icon getTypeIcon() { return myTypeIcon; }
  public boolean isTypeGrayed() { return myTypeGrayed; }
  public void setTypeGrayed(boolean grayed) { myTypeGrayed = grayed; }
  public boolean isTypeIconRightAligned() { return myTypeIconRightAligned; }
  public void setTypeIconRightAligned(boolean rightAligned) { myTypeIconRightAligned = rightAligned; }

  public @Nullable Icon getIcon() { return myIcon; }
  public void setIcon(@Nullable Icon icon) { myIcon = icon; }

  public boolean isItemTextBold() { return myItemTextBold; }
  public void setItemTextBold(boolean bold) { myItemTextBold = bold; }
  public boolean isItemTextUnderlined() { return myItemTextUnderlined; }
  public void setItemTextUnderlined(boolean underlined) { myItemTextUnderlined = underlined; }
  public boolean isItemTextItalic() { return myItemTextItalic; }
  public void setItemTextItalic(boolean italic) { myItemTextItalic = italic; }
  public boolean isStrikeout() { return myStrikeout; }
  public void setStrikeout(boolean strikeout) { myStrikeout = strikeout; }
  public @Nullable Color getItemTextForeground() { return myItemTextForeground; }
  public void setItemTextForeground(@Nullable Color color) { myItemTextForeground = color; }

  public void copyFrom(@NotNull LookupElementPresentation other) {
    myItemText = other.myItemText;
    myTailText = other.myTailText;
    myTailGrayed = other.myTailGrayed;
    myTailForeground = other.myTailForeground;
    myTypeText = other.myTypeText;
    myTypeIcon = other.myTypeIcon;
    myTypeGrayed = other.myTypeGrayed;
    myIcon = other.myIcon;
    myItemTextBold = other.myItemTextBold;
    myItemTextUnderlined = other.myItemTextUnderlined;
    myItemTextItalic = other.myItemTextItalic;
    myStrikeout = other.myStrikeout;
    myItemTextForeground = other.myItemTextForeground;
    myTypeIconRightAligned = other.myTypeIconRightAligned;
  }

  @Override
  public String toString() {
    return (myItemText == null ? "" : myItemText) + (myTailText == null ? "" : myTailText) + (myTypeText == null ? "" : " " + myTypeText);
  }
}
