/*
 * Kinds of PHP completion items, from namespaces to keywords and others.
 */
package com.jetbrains.php.completion;

public enum PhpLookupElementType {
  NAMESPACE,
  USE,
  CLASS,
  METHOD,
  FUNCTION,
  PARAMETER,
  CLASS_CONSTANT,
  FIELD,
  CONSTANT,
  VARIABLE,
  PHP_OTHER,
  KEYWORD,
  OTHER
}
