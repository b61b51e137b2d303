/*
 * Stub contract for a PHP method: doc-declared exceptions and whether it returns by reference,
 * plus inherited member data.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Method;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface PhpMethodStub extends PhpMemberStub<Method>, PhpDeprecationInfoOwnerStub, PhpLanguageTypeMapOwnerStub {

  @NotNull
  Collection<String> getDocExceptions();

  boolean isReturningByReference();
}
