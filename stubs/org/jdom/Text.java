// Stand-in for the IDE platform's bundled JDOM: character data inside an element.
package org.jdom;

public class Text extends Content {
  protected String value;

  public Text(String text) { value = text == null ? "" : text; }

  public String getText() { return value; }

  public String getTextTrim() { return value.trim(); }

  /**
   * No character check, unlike JDOM's setText.
   */
  public Text setText(String text) { value = text == null ? "" : text; return this; }

  @Override
  public String getValue() { return value; }

  @Override
  public Text clone() { return (Text)super.clone(); }

  @Override
  public String toString() { return "[Text: " + value + "]"; }
}
