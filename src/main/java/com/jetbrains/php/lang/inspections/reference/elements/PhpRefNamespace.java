/*
 * Reference-graph view of a PHP namespace, narrowing getPhpElement to the namespace element or
 * null.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import org.jetbrains.annotations.Nullable;

public interface PhpRefNamespace extends PhpRefElement {

  @Override
  @Nullable
  PhpNamespace getPhpElement();
}
