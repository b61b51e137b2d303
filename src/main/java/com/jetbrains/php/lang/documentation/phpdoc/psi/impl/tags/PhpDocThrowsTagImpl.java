/*
 * Implements the PHPDoc throws tag. All behavior is inherited, and instances built from stubs use
 * the phpDocThrows element type instead of the generic tag type.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocThrowsTag;

public class PhpDocThrowsTagImpl extends PhpDocTagImpl implements PhpDocThrowsTag {

  public PhpDocThrowsTagImpl(ASTNode astNode) {
    super(astNode);
  }

  public PhpDocThrowsTagImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocThrows);
  }

}
