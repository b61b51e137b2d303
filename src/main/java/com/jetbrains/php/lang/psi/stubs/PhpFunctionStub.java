/*
 * Read-only view of a stored PHP function: its named-stub data plus its documented exceptions and
 * whether it returns by reference.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Function;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface PhpFunctionStub extends PhpNamedStub<Function>, PhpDeprecationInfoOwnerStub, PhpLanguageTypeMapOwnerStub {

  @NotNull
  Collection<String> getDocExceptions();

  boolean isReturningByReference();
}
