package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.Variable;
import org.jetbrains.annotations.NotNull;

/**
 * Stub index of global variables keyed by name.
 */
public class PhpVariableIndex extends StringStubIndexExtension<Variable> {
  /**
   * Stored data is found by this key name, so it must stay unique and unchanged.
   */
  public static final StubIndexKey<String, Variable> KEY = StubIndexKey.createIndexKey("php.variable.name");

  @Override
  public @NotNull StubIndexKey<String, Variable> getKey() {
    return KEY;
  }
}
