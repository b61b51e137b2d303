/*
 * Callback receiving a reference together with its resolved name.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.jetbrains.php.lang.psi.elements.PhpReference;

public interface PhpCaseInsensitiveProcessor {
  void process(PhpReference reference, String resolvedElementName);
}
