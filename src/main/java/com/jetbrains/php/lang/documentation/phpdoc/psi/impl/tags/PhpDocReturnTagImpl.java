/*
 * Implements the PHPDoc return tag. All behavior is inherited, and instances built from stubs use
 * the phpDocReturn element type instead of the generic tag type.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;

public class PhpDocReturnTagImpl extends PhpDocTagImpl implements PhpDocReturnTag {

  public PhpDocReturnTagImpl(ASTNode astNode) {
    super(astNode);
  }

  public PhpDocReturnTagImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocReturn);
  }
}
