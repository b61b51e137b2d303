// Stand-in for the IDE platform's DomElementsAnnotator: reports problems of DOM elements.
package com.intellij.util.xml.highlighting;

import com.intellij.util.xml.DomElement;

public interface DomElementsAnnotator {
  void annotate(DomElement element, DomElementAnnotationHolder holder);
}
