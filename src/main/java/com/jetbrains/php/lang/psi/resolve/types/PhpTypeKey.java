/*
 * An internal key that tests whether a char matches it and builds a signature string from an
 * optional id.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public interface PhpTypeKey {
  boolean is(char key);

  @NotNull
  String sign(@Nullable CharSequence id);
}
