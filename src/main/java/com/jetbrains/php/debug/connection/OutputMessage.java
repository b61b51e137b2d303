/*
 * Marker subtype of Message that bounds OutputWriter's message type; it adds no methods.
 */
package com.jetbrains.php.debug.connection;

public interface OutputMessage extends Message {
}
