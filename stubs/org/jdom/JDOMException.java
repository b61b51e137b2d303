// Stand-in for the IDE platform's bundled JDOM: a failure to read or build XML.
package org.jdom;

public class JDOMException extends Exception {
  public JDOMException() { }

  public JDOMException(String message) { super(message); }

  public JDOMException(String message, Throwable cause) { super(message, cause); }
}
