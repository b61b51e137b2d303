// Stand-in for the IDE platform's EncodingManager: the default text encoding (UTF-8 unless the JVM's is set otherwise).
package com.intellij.openapi.vfs.encoding;

import org.jetbrains.annotations.NotNull;

import java.nio.charset.Charset;

public class EncodingManager {
  private static final EncodingManager INSTANCE = new EncodingManager();

  public static @NotNull EncodingManager getInstance() { return INSTANCE; }

  public @NotNull Charset getDefaultCharset() { return Charset.defaultCharset(); }
}
