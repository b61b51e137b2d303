/*
 * Implemented by stubs that may carry a language-level type map. getLanguageTypeMap returns null
 * when there is none.
 */
package com.jetbrains.php.lang.psi.stubs;

import org.jetbrains.annotations.Nullable;

public interface PhpLanguageTypeMapOwnerStub {
  @Nullable PhpLanguageTypeMap getLanguageTypeMap();
}
