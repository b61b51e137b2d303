/*
 * Implements the PHPDoc property tag, whose only addition to the generic tag is access to its
 * PhpDocProperty child.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocPropertyTag;

import static com.intellij.psi.util.PsiTreeUtil.getStubChildOfType;

public class PhpDocPropertyTagImpl extends PhpDocTagImpl implements PhpDocPropertyTag {

  public PhpDocPropertyTagImpl(ASTNode astNode) {
    super(astNode);
  }

  public PhpDocPropertyTagImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocTag);
  }

  @Override
  public PhpDocProperty getProperty() {
    // Uses stub children when a stub is present, so the property can be read without parsing.
    // Returns null when the tag has no property child.
    return getStubChildOfType(this, PhpDocProperty.class);
  }
}
