/*
 * Stub index of Constant elements keyed by strings under one StubIndexKey, which getKey hands to
 * the platform.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.Constant;

import org.jetbrains.annotations.NotNull;

public class PhpCaseSensitiveConstantIndex extends StringStubIndexExtension<Constant>{

  public static final StubIndexKey<String, Constant> KEY = StubIndexKey.createIndexKey("php.constant.case.sensitive.shortName");


  @NotNull
  public StubIndexKey<String, Constant> getKey() {
    return KEY;
  }
}
