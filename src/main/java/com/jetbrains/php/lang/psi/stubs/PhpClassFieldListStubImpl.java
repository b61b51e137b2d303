/*
 * Bare stub shared by class field lists and class constant lists; it holds only its parent and the
 * element type the caller passes in.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;

import org.jetbrains.annotations.Nullable;

public class PhpClassFieldListStubImpl extends StubBase<PhpClassFieldsList> implements PhpClassFieldsListStub  {

  protected PhpClassFieldListStubImpl(@Nullable StubElement parent, IStubElementType elementType) {
    super(parent, elementType);
  }
}
