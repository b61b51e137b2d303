/*
 * Marker subtype of Message that bounds InputReader's message type; it adds no methods.
 */
package com.jetbrains.php.debug.connection;

public interface InputMessage extends Message {
}
