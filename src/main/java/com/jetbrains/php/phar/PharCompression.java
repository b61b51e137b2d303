/*
 * Decompression strategies for the three phar compression kinds. `wrapStream` decodes a stream on
 * the fly, while `unpack` decodes a whole compressed buffer whose expected size is known.
 * `fromFlags` selects the kind from flag bits. The GZ and BZ2 `unpack` methods insist on producing
 * exactly the expected length and report a bad length or short output as an `IOException`.
 */
package com.jetbrains.php.phar;

import com.intellij.util.BitUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.jetbrains.annotations.NotNull;

public enum PharCompression {
  NONE {
    @Override
    public @NotNull InputStream wrapStream(@NotNull InputStream stream) {
      return stream;
    }

    @Override
    public byte @NotNull [] unpack(byte @NotNull [] bytes, long uncompressedLength) throws IOException {
      // Returns the input array itself and ignores the expected length.
      return bytes;
    }
  },

  GZ {
    @Override
    public @NotNull InputStream wrapStream(@NotNull InputStream stream) throws IOException {
      return new GZIPInputStream(stream);
    }

    @Override
    public byte @NotNull [] unpack(byte @NotNull [] bytes, long uncompressedLength) throws IOException {
      // Validated before any decoding, so a negative or oversized length fails at once.
      int length = checkLength(uncompressedLength);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // `nowrap` mode reads raw deflate data with no zlib header or checksum.
      Inflater decompresser = new Inflater(true);
      try {
        decompresser.setInput(bytes);
        // Each request is capped at the bytes still missing, so output never exceeds `length`: for
        // 10000 bytes the first pass asks for 8192 and the second for 1808.
        while (out.size() < length && !decompresser.finished()) {
          int n = decompresser.inflate(buffer, 0, Math.min(buffer.length, length - out.size()));
          // With no progress and no more input (or a dictionary required), looping again would
          // spin forever; the size check below reports the shortfall.
          if (n == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
            break;
          }
          out.write(buffer, 0, n);
        }
      }
      catch (DataFormatException e) {
        throw new IOException(e);
      }
      finally {
        // Releases the inflater's native resources even when decoding throws.
        decompresser.end();
      }
      if (out.size() != length) {
        throw new IOException("Unexpected end of compressed data");
      }
      return out.toByteArray();
    }
  },

  BZ2 {
    @Override
    public @NotNull InputStream wrapStream(@NotNull InputStream stream) throws IOException {
      return new BZip2CompressorInputStream(stream);
    }

    @Override
    public byte @NotNull [] unpack(byte @NotNull [] bytes, long uncompressedLength) throws IOException {
      try (BZip2CompressorInputStream stream = new BZip2CompressorInputStream(new ByteArrayInputStream(bytes))) {
        int length = checkLength(uncompressedLength);
        // `readNBytes` stops at `length` or end of stream, so a shorter result means truncated
        // data; any extra decoded data is left unread.
        byte[] result = stream.readNBytes(length);
        if (result.length != length) {
          throw new IOException("Unexpected end of compressed data");
        }
        return result;
      }
    }
  };

  /**
   * Guards the narrowing cast: 3000000000 would otherwise wrap to a negative `int`.
   */
  private static int checkLength(long uncompressedLength) throws IOException {
    if (uncompressedLength < 0 || uncompressedLength > Integer.MAX_VALUE) {
      throw new IOException("Invalid uncompressed length: " + uncompressedLength);
    }
    return (int)uncompressedLength;
  }

  public abstract @NotNull InputStream wrapStream(@NotNull InputStream stream) throws IOException;

  public abstract byte @NotNull [] unpack(byte @NotNull [] bytes, long uncompressedLength) throws IOException;

  /**
   * Only the low 32 bits are tested. Bit 0x1000 is checked first, so flags 0x3000 give GZ, 0x2000
   * gives BZ2 and 0 gives NONE.
   */
  public static @NotNull PharCompression fromFlags(long flags) {
    return BitUtil.isSet((int)flags, 0x00001000) ? GZ :
           BitUtil.isSet((int)flags, 0x00002000) ? BZ2 :
           NONE;
  }
}
