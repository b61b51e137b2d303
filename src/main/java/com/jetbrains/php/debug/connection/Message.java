/*
 * Empty common supertype of InputMessage and OutputMessage; it declares no methods.
 */
package com.jetbrains.php.debug.connection;

public interface Message {
}
