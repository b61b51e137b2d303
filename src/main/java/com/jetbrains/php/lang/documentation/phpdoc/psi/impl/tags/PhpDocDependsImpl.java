package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocDependsTag;

/**
 * The PSI of a PHPUnit @depends tag, naming the test this one depends on.
 */
public class PhpDocDependsImpl extends PhpDocTagImpl implements PhpDocDependsTag {
  /**
   * Built from the parsed tree.
   */
  public PhpDocDependsImpl(ASTNode astNode) {
    super(astNode);
  }

  /**
   * Built from a stub, with the general doc tag element type.
   */
  public PhpDocDependsImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocTag);
  }
}
