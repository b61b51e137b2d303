/*
 * Reports which basic kind a value's type belongs to.
 */
package com.jetbrains.php.debug;

public interface TypeInfo {
  boolean isNull();

  boolean isString();

  boolean isNumber();

  boolean isFloat();

  boolean isBoolean();
}
