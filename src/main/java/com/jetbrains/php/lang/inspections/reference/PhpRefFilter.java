package com.jetbrains.php.lang.inspections.reference;

import com.intellij.codeInspection.reference.RefElement;
import org.jetbrains.annotations.NotNull;

/**
 * Decides which nodes of the reference graph the unused-declaration analysis reports: a positive problem count
 * means report, 0 means keep quiet.
 */
public interface PhpRefFilter<T extends RefElement> {
  int getElementProblemCount(@NotNull T refElement);

  default boolean accepts(@NotNull T refElement) {
    // Zero and negative counts both mean the element is not reported.
    return getElementProblemCount(refElement) > 0;
  }
}
