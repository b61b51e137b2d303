package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import org.jetbrains.annotations.NotNull;

/**
 * Stub index of namespace declarations keyed by FQN.
 */
public class PhpNamespaceIndex extends StringStubIndexExtension<PhpNamespace> {
  /**
   * The same shared-key pattern: getKey and every lookup of namespaces must use this one instance.
   */
  public static final StubIndexKey<String, PhpNamespace> KEY = StubIndexKey.createIndexKey("php.namespace.fqn");

  @Override
  public @NotNull StubIndexKey<String, PhpNamespace> getKey() {
    return KEY;
  }
}
