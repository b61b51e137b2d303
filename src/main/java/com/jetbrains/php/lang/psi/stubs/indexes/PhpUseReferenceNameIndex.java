package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import org.jetbrains.annotations.NotNull;

/**
 * Stub index of use statements keyed by the lowercased short name they import.
 */
public class PhpUseReferenceNameIndex extends StringStubIndexExtension<PhpUse> {
  /**
   * Keys are lower-cased short names, so lookups must lower-case the name first.
   */
  public static final StubIndexKey<String, PhpUse> KEY = StubIndexKey.createIndexKey("php.use.referenceName");

  @Override
  public @NotNull StubIndexKey<String, PhpUse> getKey() {
    return KEY;
  }
}
