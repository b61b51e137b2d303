/*
 * Builds type signatures as '#', this key's character and a name, and recognises strings that
 * carry that prefix.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpCharBasedTypeKey implements PhpTypeKey {

  public abstract char getKey();

  @Override
  public boolean is(char key) {
    return key == getKey();
  }

  @NotNull
  @Override
  public String sign(@Nullable CharSequence name) {
    return "#" + getKey() + name;
  }

  public boolean signed(@NotNull String signature) {
    // Requiring more than two characters rejects a bare '#' and key with no name after them.
    return signature.length() > 2 && signature.startsWith("#") && is(signature.charAt(1));
  }
}
