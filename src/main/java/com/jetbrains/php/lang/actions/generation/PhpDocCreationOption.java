/*
 * Doc-creation modes; the form shown sets all except COPY_IF_ABSTRACT.
 */
package com.jetbrains.php.lang.actions.generation;

public enum PhpDocCreationOption {
  NONE,
  INHERIT,
  COPY_IF_ABSTRACT,
  COPY_ALWAYS,
  DEFAULT
}
