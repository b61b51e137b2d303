package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocLangTag;

/**
 * The PSI of an @lang tag, naming the language of the string it documents.
 */
public class PhpDocLangTagImpl extends PhpDocTagImpl implements PhpDocLangTag {
  /**
   * Built from the parsed tree.
   */
  public PhpDocLangTagImpl(ASTNode astNode) {
    super(astNode);
  }

  /**
   * Built from a stub, with the general doc tag element type.
   */
  public PhpDocLangTagImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocTag);
  }
}
