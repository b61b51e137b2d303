// Stand-in for the IDE platform's SimpleTextAttributes (styles of text fragments; the stand-in renders plain text).
package com.intellij.ui;

import java.awt.*;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final int STYLE_BOLD = Font.BOLD;
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);

  private final int myStyle;
  private final Color myFgColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    myStyle = style;
    myFgColor = fgColor;
  }

  public int getStyle() { return myStyle; }

  public Color getFgColor() { return myFgColor; }

  public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.RED);

  public static final int STYLE_ITALIC = Font.ITALIC;
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes REGULAR_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, null);
  public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.BLUE);

  /** Marks an int as one of the STYLE_ constants. */
  @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.SOURCE)
  public @interface StyleAttributeConstant { }

  /**
   * Always null in this stub, unlike the platform's attributes, which can carry a background.
   */
  public @org.jetbrains.annotations.Nullable Color getBgColor() { return null; }

  public @org.jetbrains.annotations.Nullable Color getWaveColor() { return null; }

  /** The attributes of editor text attributes: their font style and foreground. */
  public static @org.jetbrains.annotations.NotNull SimpleTextAttributes fromTextAttributes(@org.jetbrains.annotations.Nullable com.intellij.openapi.editor.markup.TextAttributes attributes) {
    if (attributes == null) return REGULAR_ATTRIBUTES;
    return new SimpleTextAttributes(attributes.getFontType(), attributes.getForegroundColor());
  }

  public @org.jetbrains.annotations.NotNull com.intellij.openapi.editor.markup.TextAttributes toTextAttributes() {
    return new com.intellij.openapi.editor.markup.TextAttributes(myFgColor, null, null, null, myStyle);
  }

  public boolean isBold() { return (myStyle & STYLE_BOLD) != 0; }

  public boolean isItalic() { return (myStyle & STYLE_ITALIC) != 0; }

  /** These attributes with another style and colors (the background and wave colors are not kept here). */
  public @org.jetbrains.annotations.NotNull SimpleTextAttributes derive(int style, @org.jetbrains.annotations.Nullable Color fg,
                                                                         @org.jetbrains.annotations.Nullable Color bg,
                                                                         @org.jetbrains.annotations.Nullable Color wave) {
    return new SimpleTextAttributes(style == -1 ? myStyle : style, fg != null ? fg : myFgColor);
  }
}
