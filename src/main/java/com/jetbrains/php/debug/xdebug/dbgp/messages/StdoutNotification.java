/*
 * A concrete stream notification for standard output, with all parsing and decoding inherited.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class StdoutNotification extends StreamNotification {
}
