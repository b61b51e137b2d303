/*
 * Subtype of PhpDocTag that restates getName with the same non-null contract.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import org.jetbrains.annotations.NotNull;

public interface PhpDocGroupTag extends PhpDocTag {
  @NotNull
  @Override
  String getName();
}
