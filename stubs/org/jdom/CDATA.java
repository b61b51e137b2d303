// Stand-in for the IDE platform's bundled JDOM: a CDATA section.
package org.jdom;

public class CDATA extends Text {
  /**
   * No "]]>" check, unlike JDOM.
   */
  public CDATA(String text) { super(text); }

  @Override
  public CDATA clone() { return (CDATA)super.clone(); }
}
