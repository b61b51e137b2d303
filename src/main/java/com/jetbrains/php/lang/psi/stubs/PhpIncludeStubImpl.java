/*
 * Stub for an include expression that keeps the file name given to its constructor and returns it
 * unchanged. That name is null when PhpIncludeElementType builds the stub from PSI.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.Include;

import org.jetbrains.annotations.NotNull;

public class PhpIncludeStubImpl extends StubBase<Include> implements PhpIncludeStub {
  private final String myFileName;

  public PhpIncludeStubImpl(final StubElement parent, @NotNull final IStubElementType elementType, final String fileName) {
    super(parent, elementType);
    myFileName = fileName;
  }

  public String getFileName() {
    return myFileName;
  }
}
