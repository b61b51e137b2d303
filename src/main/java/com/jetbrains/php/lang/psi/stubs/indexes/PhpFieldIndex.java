/*
 * Defines a stub index that maps string keys to PHP Field elements.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.Field;

import org.jetbrains.annotations.NotNull;

public class PhpFieldIndex extends StringStubIndexExtension<Field> {
  /**
   * Static, so index queries and this extension share one key instance.
   */
  public static final StubIndexKey<String, Field> KEY = StubIndexKey.createIndexKey("php.field.shortName");

  @NotNull
  @Override
  public StubIndexKey<String, Field> getKey() {
    return KEY;
  }
}
