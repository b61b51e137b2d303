package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NotNull;

/**
 * Stub index of PHP traits keyed by lowercased short name.
 */
public class PhpTraitIndex extends StringStubIndexExtension<PhpClass> {
  public static final StubIndexKey<String, PhpClass> KEY = StubIndexKey.createIndexKey("php.trait.shortName");

  @Override
  public @NotNull StubIndexKey<String, PhpClass> getKey() {
    return KEY;
  }
}
