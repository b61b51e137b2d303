package com.jetbrains.php.phar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Picks the handler for a phar file by its content: zip, tar (plain, gz or bz2) or the phar format itself (plain, gz or
 * bz2 as a whole).
 */
final class PharHandlers {
  private static final Logger LOG = Logger.getInstance(PharHandlers.class);

  private PharHandlers() {
  }

  static @NotNull PharHandlerBase create(@NotNull String path) {
    try (InputStream stream = new BufferedInputStream(new FileInputStream(path))) {
      byte[] head = stream.readNBytes(4);
      if (head.length == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
        return new ZipHandler(path);
      }
      PharCompression compression = head.length >= 2 && (head[0] & 0xFF) == 0x1F && (head[1] & 0xFF) == 0x8B ? PharCompression.GZ :
                                    head.length >= 3 && head[0] == 'B' && head[1] == 'Z' && head[2] == 'h' ? PharCompression.BZ2 :
                                    PharCompression.NONE;
      return isTar(path, compression) ? new TarHandler(path, compression) : new PharHandler(path, compression);
    }
    catch (IOException e) {
      LOG.warn("Cannot read " + path + ": " + e.getMessage());
      return new PharHandler(path, PharCompression.NONE);
    }
  }

  /** A tar archive has "ustar" at offset 257 of its first header. */
  private static boolean isTar(@NotNull String path, @NotNull PharCompression compression) throws IOException {
    try (InputStream stream = compression.wrapStream(new FileInputStream(path))) {
      byte[] header = stream.readNBytes(262);
      return header.length == 262 && new String(header, 257, 5, StandardCharsets.US_ASCII).equals("ustar");
    }
  }

  /**
   * The end of the phar file name in a path, e.g. 8 for "l/l.phar/resource" and for "l/l.phar"; -1 when the path names
   * no phar file. The name may go on after ".phar", as in "a.phar.gz".
   */
  static int fileNameEndIndex(@NotNull String path) {
    // A folder whose name holds ".phar" (as "tools.phar.d") is passed over: the index is the end of the archive file's own name.
    for (int index = path.indexOf(PharFileSystem.PHAR_EXTENSION); index >= 0; index = path.indexOf(PharFileSystem.PHAR_EXTENSION, index + 1)) {
      int slash = path.indexOf('/', index);
      if (slash < 0 || !new File(path.substring(0, slash)).isDirectory()) return slash < 0 ? path.length() : slash;
    }
    return -1;
  }
}
