package com.jetbrains.php.lang.psi.elements;

/**
 * An echo statement whose arguments are the printed expressions.
 */
public interface PhpEchoStatement extends StatementWithArguments {
  /**
   * Return true if statement is short version ("<?= $this->foo(); ?>").
   */
  boolean isShorthand();
}
