/*
 * Declares a string-keyed stub index of Function elements, whose getKey hands the platform the
 * shared KEY so lookups and indexing meet.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.Function;

import org.jetbrains.annotations.NotNull;

public class PhpFunctionIndex extends StringStubIndexExtension<Function> {
  public static final StubIndexKey<String, Function> KEY = StubIndexKey.createIndexKey("php.function.shortName");

  @Override
  public @NotNull StubIndexKey<String, Function> getKey() {
    return KEY;
  }
}
