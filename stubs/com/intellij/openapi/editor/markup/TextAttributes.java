// Stand-in for the IDE platform's TextAttributes: the colors and font style text is drawn with.
package com.intellij.openapi.editor.markup;

import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Font;

public class TextAttributes implements Cloneable {
  private Color myForegroundColor;
  private Color myBackgroundColor;
  private Color myEffectColor;
  private EffectType myEffectType;
  private int myFontType;

  public TextAttributes() {
  }

  public TextAttributes(@Nullable Color foregroundColor, @Nullable Color backgroundColor, @Nullable Color effectColor,
                        @Nullable EffectType effectType, int fontType) {
    myForegroundColor = foregroundColor;
    myBackgroundColor = backgroundColor;
    myEffectColor = effectColor;
    myEffectType = effectType;
    myFontType = fontType;
  }

  /** The attributes above drawn over those below: what above sets wins. */
  public static TextAttributes merge(@Nullable TextAttributes under, @Nullable TextAttributes above) {
    if (under == null) return above;
    if (above == null) return under;
    TextAttributes result = under.clone();
    if (above.myForegroundColor != null) result.myForegroundColor = above.myForegroundColor;
    if (above.myBackgroundColor != null) result.myBackgroundColor = above.myBackgroundColor;
    if (above.myEffectColor != null) {
      result.myEffectColor = above.myEffectColor;
      result.myEffectType = above.myEffectType;
    }
    // A non-plain font type above replaces the one below in this stub, unlike the platform, which
    // ORs the two, so bold under italic gives bold italic.
    if (above.myFontType != Font.PLAIN) result.myFontType = above.myFontType;
    return result;
  }

  public @Nullable Color getForegroundColor() { return myForegroundColor; }

  public void setForegroundColor(@Nullable Color color) { myForegroundColor = color; }

  public @Nullable Color getBackgroundColor() { return myBackgroundColor; }

  public void setBackgroundColor(@Nullable Color color) { myBackgroundColor = color; }

  public @Nullable Color getEffectColor() { return myEffectColor; }

  public void setEffectColor(@Nullable Color color) { myEffectColor = color; }

  public @Nullable EffectType getEffectType() { return myEffectType; }

  public void setEffectType(@Nullable EffectType effectType) { myEffectType = effectType; }

  public int getFontType() { return myFontType; }

  public void setFontType(int fontType) { myFontType = fontType; }

  public boolean isEmpty() {
    return myForegroundColor == null && myBackgroundColor == null && myEffectColor == null && myFontType == Font.PLAIN;
  }

  @Override
  public TextAttributes clone() {
    try {
      return (TextAttributes)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
