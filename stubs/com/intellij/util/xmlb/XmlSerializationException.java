// Stand-in for the IDE platform's XmlSerializationException: a bean that cannot be written or read.
package com.intellij.util.xmlb;

public class XmlSerializationException extends RuntimeException {
  public XmlSerializationException(String message) { super(message); }

  public XmlSerializationException(String message, Throwable cause) { super(message, cause); }
}
