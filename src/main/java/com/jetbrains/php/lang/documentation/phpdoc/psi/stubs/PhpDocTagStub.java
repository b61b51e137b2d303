package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stored form of a PHPDoc tag, adding to the typed stub a non-null tag name and an optional custom
 * value that may be null.
 */
public interface PhpDocTagStub extends PhpTypedStub<PhpDocTag> {
  @NonNls
  @NotNull
  String getName();

  @Nullable
  String getValue();
}
