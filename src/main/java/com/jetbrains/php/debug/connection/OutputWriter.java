/*
 * Writes one OutputMessage per call and reports failure as IOException.
 */
package com.jetbrains.php.debug.connection;

import java.io.IOException;

public interface OutputWriter<O extends OutputMessage> {
  void write(O message) throws IOException;
}
