package com.jetbrains.php.phar;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.intellij.util.ArrayUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Reads archives in the phar format itself: a PHP stub ending with {@code __HALT_COMPILER();}, then the manifest (all
 * numbers little-endian), then the entries' data one after another, then an optional signature.
 */
class PharHandler extends PharHandlerBase {
  private static final byte[] HALT_COMPILER = "__HALT_COMPILER();".getBytes(StandardCharsets.US_ASCII);

  private static final class PharEntryInfo extends EntryInfo {
    /** Count of bytes from the start of the decompressed stream to the first byte of this entry's stored data. */
    private final long offset;
    private final long compressedLength;
    private final long flags;

    private PharEntryInfo(EntryInfo parent, CharSequence shortName, long length, long timestamp, long offset, long compressedLength, long flags) {
      super(shortName, false, length, timestamp, parent);
      this.offset = offset;
      this.compressedLength = compressedLength;
      this.flags = flags;
    }
  }

  PharHandler(@NotNull String path, @NotNull PharCompression compression) {
    super(path, compression);
  }

  @Override
  protected @NotNull Map<String, EntryInfo> createEntriesMap() throws IOException {
    Map<String, EntryInfo> map = new HashMap<>();
    processEntry(map, "", null);
    try (CountingStream stream = new CountingStream(new BufferedInputStream(myCompression.wrapStream(new FileInputStream(getFile()))))) {
      skipStub(stream);
      long manifestLength = stream.readUInt32();
      long manifestStart = stream.position;
      long count = stream.readUInt32();
      stream.readUInt16(); // API version
      stream.readUInt32(); // global flags
      stream.skipFully(stream.readUInt32()); // alias
      stream.skipFully(stream.readUInt32()); // metadata
      long dataOffset = manifestStart + manifestLength;
      for (long i = 0; i < count; i++) {
        String name = new String(stream.readFully(stream.readUInt32()), StandardCharsets.UTF_8);
        long length = stream.readUInt32();
        long timestamp = stream.readUInt32() * 1000L;
        long compressedLength = stream.readUInt32();
        stream.readUInt32(); // CRC32 of the uncompressed data
        long flags = stream.readUInt32();
        stream.skipFully(stream.readUInt32()); // metadata
        long offset = dataOffset;
        dataOffset += compressedLength;
        if (name.endsWith("/")) {
          processEntry(map, name, null);
        }
        else {
          processEntry(map, name, (parent, shortName) -> new PharEntryInfo(parent, shortName, length, timestamp, offset, compressedLength, flags));
        }
      }
      if (stream.position > manifestStart + manifestLength) {
        throw new IOException("Broken phar manifest in " + getFile());
      }
    }
    return map;
  }

  @Override
  protected byte @NotNull [] readContentsFromStream(@NotNull String normalizedPath, @NotNull InputStream inputStream) throws IOException {
    EntryInfo info = getEntryInfo(normalizedPath);
    if (!(info instanceof PharEntryInfo entry)) {
      return ArrayUtil.EMPTY_BYTE_ARRAY;
    }
    CountingStream stream = new CountingStream(new BufferedInputStream(inputStream));
    stream.skipFully(entry.offset);
    byte[] stored = stream.readFully(entry.compressedLength);
    return PharCompression.fromFlags(entry.flags).unpack(stored, entry.length);
  }

  /** Moves the stream past the stub: past {@code __HALT_COMPILER();}, an optional " ?>" and one line end. */
  private static void skipStub(@NotNull CountingStream stream) throws IOException {
    int matched = 0;
    while (matched < HALT_COMPILER.length) {
      int b = stream.read();
      if (b < 0) throw new IOException("No __HALT_COMPILER(); found: not a phar archive");
      matched = b == HALT_COMPILER[matched] ? matched + 1 : b == HALT_COMPILER[0] ? 1 : 0;
    }
    stream.mark(4);
    byte[] tail = stream.readNBytes(4);
    int skip = 0;
    if (tail.length >= 3 && tail[0] == ' ' && tail[1] == '?' && tail[2] == '>') {
      skip = 3;
      if (tail.length == 4 && tail[3] == '\n') skip = 4;
      else if (tail.length == 4 && tail[3] == '\r') {
        stream.reset();
        stream.skipFully(4);
        stream.mark(1);
        if (stream.read() != '\n') stream.reset();
        return;
      }
    }
    stream.reset();
    stream.skipFully(skip);
  }

  /** A stream that counts the bytes taken from it and reads little-endian numbers. */
  private static final class CountingStream extends InputStream {
    private final InputStream myStream;
    private long position;
    private long markedPosition;

    private CountingStream(@NotNull InputStream stream) { myStream = stream; }

    @Override
    public int read() throws IOException {
      int b = myStream.read();
      if (b >= 0) position++;
      return b;
    }

    @Override
    public int read(byte @NotNull [] bytes, int off, int len) throws IOException {
      int n = myStream.read(bytes, off, len);
      if (n > 0) position += n;
      return n;
    }

    @Override
    public synchronized void mark(int readLimit) {
      myStream.mark(readLimit);
      markedPosition = position;
    }

    @Override
    public synchronized void reset() throws IOException {
      myStream.reset();
      position = markedPosition;
    }

    @Override
    public void close() throws IOException { myStream.close(); }

    byte @NotNull [] readFully(long length) throws IOException {
      if (length < 0 || length > Integer.MAX_VALUE) throw new IOException("Invalid length: " + length);
      byte[] bytes = readNBytes((int)length);
      if (bytes.length != length) throw new IOException("Unexpected end of phar data");
      return bytes;
    }

    void skipFully(long length) throws IOException {
      long left = length;
      while (left > 0) {
        long n = skip(left);
        if (n <= 0) {
          if (read() < 0) throw new IOException("Unexpected end of phar data");
          n = 1;
        }
        left -= n;
      }
    }

    @Override
    public long skip(long n) throws IOException {
      long skipped = myStream.skip(n);
      if (skipped > 0) position += skipped;
      return skipped;
    }

    int readUInt16() throws IOException {
      byte[] b = readFully(2);
      return (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
    }

    long readUInt32() throws IOException {
      byte[] b = readFully(4);
      return (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24;
    }
  }
}
