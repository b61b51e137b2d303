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
}
