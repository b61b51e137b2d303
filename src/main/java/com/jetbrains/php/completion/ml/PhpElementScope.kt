/*
 * Values of the categorical "scope" completion feature, one for each kind of enclosing element.
 */
package com.jetbrains.php.completion.ml

enum class PhpElementScope {
  FILE,
  NAMESPACE,
  CLASS,
  STATIC_METHOD,
  METHOD,
  FUNCTION,
  CODE_FRAGMENT,
  OTHER
}
