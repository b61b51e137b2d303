/*
 * Tag subtype giving access to an associated PhpDocProperty element, or null when there is none.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;

import org.jetbrains.annotations.Nullable;

public interface PhpDocPropertyTag extends PhpDocTag {

  @Nullable
  PhpDocProperty getProperty();
}
