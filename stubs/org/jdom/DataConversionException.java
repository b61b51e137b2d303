// Stand-in for the IDE platform's bundled JDOM: an attribute value of the wrong form for the asked type.
package org.jdom;

public class DataConversionException extends JDOMException {
  public DataConversionException(String name, String dataType) { super("The XML construct " + name + " could not be converted to a " + dataType); }
}
