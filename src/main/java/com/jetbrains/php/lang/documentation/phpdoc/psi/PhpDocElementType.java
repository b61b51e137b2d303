/*
 * Element type for PhpDoc tree nodes, registered under the PHP language with a debug name.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

import org.jetbrains.annotations.NotNull;

public class PhpDocElementType extends IElementType {

  public PhpDocElementType(@NotNull String debugName) {
    super(debugName, PhpLanguage.INSTANCE);
  }
}
