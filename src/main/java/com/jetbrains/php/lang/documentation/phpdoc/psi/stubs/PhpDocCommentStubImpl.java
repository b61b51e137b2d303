/*
 * Stub for a PHPDoc comment that stores only its parent stub and element type, since the comment
 * element type serializes no other data.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;

public class PhpDocCommentStubImpl extends StubBase<PhpDocComment> implements PhpDocCommentStub {
  public PhpDocCommentStubImpl(StubElement parent, IStubElementType elementType) {
    super(parent, elementType);
  }
}
