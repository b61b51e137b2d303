// Stand-in for the IDE platform's SimpleColoredComponent: an icon and appended text fragments in one label.
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;

public class SimpleColoredComponent extends JLabel {
  private final StringBuilder myText = new StringBuilder();

  public SimpleColoredComponent() { super(); }

  public void clear() {
    myText.setLength(0);
    setText("");
    setIcon(null);
  }

  public void append(String fragment) {
    myText.append(fragment);
    setText(myText.toString());
  }

  /**
   * The attributes are dropped; the platform styles each fragment.
   */
  public void append(String fragment, SimpleTextAttributes attributes) { append(fragment); }

  /** Appends the fragment; the tag (what a click on it means) is not kept, nothing here clicks fragments. */
  public void append(String fragment, SimpleTextAttributes attributes, Object tag) { append(fragment, attributes); }

  public String getCharSequence() { return myText.toString(); }

  @Override
  public Dimension getPreferredSize() { return super.getPreferredSize(); }
}
