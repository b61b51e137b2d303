package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NotNull;

/**
 * Stub index of PHP interfaces keyed by lowercased short name.
 */
public class PhpInterfaceIndex extends StringStubIndexExtension<PhpClass> {
  /**
   * The same shared-key pattern: getKey and every lookup of interfaces by short name must use this
   * one instance.
   */
  public static final StubIndexKey<String, PhpClass> KEY = StubIndexKey.createIndexKey("php.interface.shortName");

  @Override
  public @NotNull StubIndexKey<String, PhpClass> getKey() {
    return KEY;
  }
}
