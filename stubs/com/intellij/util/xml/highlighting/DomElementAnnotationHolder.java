// Stand-in for the IDE platform's DomElementAnnotationHolder: collects the problems found on DOM elements.
package com.intellij.util.xml.highlighting;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;

public interface DomElementAnnotationHolder {
  void createProblem(@NotNull DomElement element, @NotNull HighlightSeverity severity, @NotNull String message);
}
