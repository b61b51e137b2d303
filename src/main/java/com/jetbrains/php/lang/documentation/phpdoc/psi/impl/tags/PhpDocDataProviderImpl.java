package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocDataProviderTag;

/**
 * The PSI of a PHPUnit @dataProvider tag, naming the method that gives a test its data.
 */
public class PhpDocDataProviderImpl extends PhpDocTagImpl implements PhpDocDataProviderTag {
  /**
   * Built from the parsed tree.
   */
  public PhpDocDataProviderImpl(ASTNode astNode) {
    super(astNode);
  }

  /**
   * Built from a stub, with the general doc tag element type, not one of its own.
   */
  public PhpDocDataProviderImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocTag);
  }
}
