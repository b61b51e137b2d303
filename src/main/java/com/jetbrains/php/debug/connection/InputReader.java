/*
 * Returns one InputMessage per read call and reports failure as IOException.
 */
package com.jetbrains.php.debug.connection;

import java.io.IOException;

public interface InputReader<I extends InputMessage> {
  I read() throws IOException;
}
