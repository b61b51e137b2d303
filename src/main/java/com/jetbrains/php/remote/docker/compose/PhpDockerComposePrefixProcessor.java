/*
 * Strips the "service  | " prefix that Docker Compose adds to output lines before forwarding the
 * text. A list of (text, attribute) chunks is buffered only until the service name and the
 * delimiter after it are found. The text after the delimiter is sent as one piece, and the
 * remaining chunks are passed through unchanged. If no prefix is found, every chunk is forwarded
 * exactly as given.
 */
package com.jetbrains.php.remote.docker.compose;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class PhpDockerComposePrefixProcessor implements Consumer<List<Pair<String, Key>>> {
  /**
   * Two spaces, a pipe and a space separate the service name from the output text.
   */
  private static final String DELIMITER = "  | ";

  @NotNull private final BiConsumer<? super String, ? super Key> myConsumer;
  @NotNull private final String myComposeServiceName;

  public PhpDockerComposePrefixProcessor(@NotNull String composeServiceName,
                                         @NotNull BiConsumer<? super String, ? super Key> consumer) {
    myComposeServiceName = composeServiceName;
    myConsumer = consumer;
  }

  @Override
  public void accept(List<Pair<String, Key>> chunks) {
    if (chunks.isEmpty()) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    boolean isPrefixProcessedByService = false;
    int index = -1;
    Pair<String, Key> chunk = null;
    Iterator<Pair<String, Key>> remainingChunksIterator = chunks.iterator();
    while (remainingChunksIterator.hasNext()) {
      chunk = remainingChunksIterator.next();
      sb.append(chunk.getFirst());
      // Too little text has been seen to compare with the service name, so the next chunk is
      // appended first.
      if (sb.length() < myComposeServiceName.length()) {
        continue;
      }
      // Once the name has matched, it stays matched while later chunks are added to find the
      // delimiter.
      isPrefixProcessedByService = isPrefixProcessedByService || StringUtil.startsWith(sb, myComposeServiceName);
      if (!isPrefixProcessedByService) {
        break;
      }
      // The search starts after the service name, because the delimiter can only follow it.
      index = sb.indexOf(DELIMITER, myComposeServiceName.length());
      if (index >= 0) {
        break;
      }
    }

    // Either the text did not start with the service name or no delimiter was found. In both cases
    // the original list is replayed from the start, including chunks already read.
    if (index < 0) {
      for (Pair<String, Key> p : chunks) {
        myConsumer.accept(p.getFirst(), p.getSecond());
      }
      return;
    }

    // Example: service "php" with chunks "ph", "p_1  | hel", "lo". The delimiter is found at 5 in
    // "php_1  | hel", the text "hel" is sent with the second chunk's attribute, and "lo" follows
    // unchanged.
    processChunksWithoutPrefix(remainingChunksIterator, sb.substring(index + DELIMITER.length()), chunk.getSecond());
  }

  private void processChunksWithoutPrefix(Iterator<Pair<String, Key>> remainingChunks,
                                          String chunksWithoutPrefixText,
                                          Key chunksWithoutPrefixAttribute) {
    // If the delimiter ended its chunk, nothing remains of the buffered text, so no empty string
    // is sent.
    if (!chunksWithoutPrefixText.isEmpty()) {
      myConsumer.accept(chunksWithoutPrefixText, chunksWithoutPrefixAttribute);
    }
    while (remainingChunks.hasNext()) {
      Pair<String, Key> p = remainingChunks.next();
      myConsumer.accept(p.getFirst(), p.getSecond());
    }
  }
}
