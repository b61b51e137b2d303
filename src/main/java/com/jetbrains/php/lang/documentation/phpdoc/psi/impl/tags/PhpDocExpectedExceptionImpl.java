package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocExpectedExceptionTag;

/**
 * The PSI of a PHPUnit @expectedException tag, naming the exception class a test expects.
 */
public class PhpDocExpectedExceptionImpl extends PhpDocTagImpl implements PhpDocExpectedExceptionTag {
  /**
   * Built from the parsed tree.
   */
  public PhpDocExpectedExceptionImpl(ASTNode astNode) {
    super(astNode);
  }

  /**
   * Built from a stub, with the general doc tag element type rather than an element type of its
   * own.
   */
  public PhpDocExpectedExceptionImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocTag);
  }
}
