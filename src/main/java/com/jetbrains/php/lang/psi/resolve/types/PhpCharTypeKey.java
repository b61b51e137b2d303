/*
 * A type key whose character comes from the constructor argument instead of from a subclass.
 */
package com.jetbrains.php.lang.psi.resolve.types;

public class PhpCharTypeKey extends PhpCharBasedTypeKey {

  private final char myKey;

  public PhpCharTypeKey(char key) {
    myKey = key;
  }

  @Override
  public char getKey() {
    return myKey;
  }
}
