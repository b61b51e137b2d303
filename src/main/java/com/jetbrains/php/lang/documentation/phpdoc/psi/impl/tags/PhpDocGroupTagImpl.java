package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocGroupTag;

/**
 * The PSI of a PHPUnit @group tag.
 */
public class PhpDocGroupTagImpl extends PhpDocTagImpl implements PhpDocGroupTag {
  /**
   * Built from the parsed tree.
   */
  public PhpDocGroupTagImpl(ASTNode astNode) {
    super(astNode);
  }

  /**
   * Built from a stub, with the general doc tag element type.
   */
  public PhpDocGroupTagImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocTag);
  }
}
