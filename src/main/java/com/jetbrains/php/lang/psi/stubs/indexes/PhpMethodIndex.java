package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.Method;
import org.jetbrains.annotations.NotNull;

/**
 * Stub index of methods keyed by lowercased name.
 */
public class PhpMethodIndex extends StringStubIndexExtension<Method> {
  /**
   * The same shared-key pattern: getKey and every lookup of methods by name must use this one
   * instance.
   */
  public static final StubIndexKey<String, Method> KEY = StubIndexKey.createIndexKey("php.method.shortName");

  @Override
  public @NotNull StubIndexKey<String, Method> getKey() {
    return KEY;
  }
}
