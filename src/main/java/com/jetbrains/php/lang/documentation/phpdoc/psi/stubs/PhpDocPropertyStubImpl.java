/*
 * Named stub for PHPDoc properties that holds only a name and a type. Flags are fixed at 0, which
 * is why the property element type neither writes nor reads them.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStubBase;

import org.jetbrains.annotations.NotNull;

public class PhpDocPropertyStubImpl extends PhpNamedStubBase<PhpDocProperty> implements PhpDocPropertyStub {
  public PhpDocPropertyStubImpl(StubElement parent, @NotNull IStubElementType elementType, StringRef name, @NotNull PhpType type) {
    super(parent, elementType, name, type, (short) 0, null);
  }
}
