/*
 * Stub index from a string key to Constant elements, stored and looked up under the shared KEY
 * below.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.Constant;

import org.jetbrains.annotations.NotNull;

public class PhpConstantIndex extends StringStubIndexExtension<Constant> {
  /**
   * Callers pass this same key to look the index up, so its string must not change.
   */
  public static final StubIndexKey<String, Constant> KEY = StubIndexKey.createIndexKey("php.constant.shortName");

  @NotNull
  @Override
  public StubIndexKey<String, Constant> getKey() {
    return KEY;
  }
}
