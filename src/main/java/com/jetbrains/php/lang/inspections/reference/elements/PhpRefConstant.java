package com.jetbrains.php.lang.inspections.reference.elements;

import com.jetbrains.php.lang.psi.elements.Constant;
import org.jetbrains.annotations.Nullable;

/**
 * A constant declared by define() or a top-level "const" in the reference graph.
 */
public interface PhpRefConstant extends PhpRefElement {
  /**
   * Null when the node has no PSI element of this type.
   */
  @Override
  @Nullable
  Constant getPhpElement();
}
