// Stand-in for the IDE platform's DomElementVisitor: visits DOM elements; accept() calls the most specific visitXxx(Type) method the visitor has.
package com.intellij.util.xml;

public interface DomElementVisitor {
  void visitDomElement(DomElement element);
}
