/*
 * Data-free stub for a use list. Its element type is always USE_LIST, whatever parent it is
 * attached to.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

import org.jetbrains.annotations.Nullable;

public class PhpUseListStubImpl extends StubBase<PhpUseList> implements PhpUseListStub {
  protected PhpUseListStubImpl(@Nullable StubElement parent) {
    super(parent, (IStubElementType) PhpElementTypes.USE_LIST);
  }
}
