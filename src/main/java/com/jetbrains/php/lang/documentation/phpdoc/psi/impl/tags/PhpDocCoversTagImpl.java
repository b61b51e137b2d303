package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocCoversTag;

/**
 * The PSI of a PHPUnit @covers tag, naming the code a test covers.
 */
public class PhpDocCoversTagImpl extends PhpDocTagImpl implements PhpDocCoversTag {
  /**
   * Built from the parsed tree.
   */
  public PhpDocCoversTagImpl(ASTNode astNode) {
    super(astNode);
  }

  /**
   * Built from a stub, with the general doc tag element type.
   */
  public PhpDocCoversTagImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocTag);
  }
}
