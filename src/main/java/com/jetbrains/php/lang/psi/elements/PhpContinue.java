/*
 * Models continue statements as statements that carry an argument.
 */
package com.jetbrains.php.lang.psi.elements;

public interface PhpContinue extends StatementWithArgument {
}
