// Stand-in for the IDE platform's AnsiEscapeDecoder: splits process output at ANSI colour sequences.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Removes ANSI escape sequences from text and hands on the pieces between them, each with a key
 * naming the output type and the SGR (colour) codes in force: the plain output type while no
 * colour is set. A sequence cut off at the end of one chunk is completed by the next call.
 */
public class AnsiEscapeDecoder {
  private static final char ESC = '\u001B';
  private static final Map<String, Key<Object>> ourKeys = new ConcurrentHashMap<>();

  private String myCurrentCodes = "";
  private String myPending = "";

  public void escapeText(@NotNull String text, @NotNull Key outputType, @NotNull ColoredTextAcceptor textAcceptor) {
    List<Pair<String, Key>> chunks = new ArrayList<>();
    String s = myPending + text;
    myPending = "";
    StringBuilder plain = new StringBuilder();
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      if (c != ESC) {
        plain.append(c);
        i++;
        continue;
      }
      if (i + 1 >= s.length()) {
        myPending = s.substring(i);
        break;
      }
      if (s.charAt(i + 1) != '[') {
        // a two-character escape (e.g. ESC c): dropped
        i += 2;
        continue;
      }
      int end = i + 2;
      while (end < s.length() && (s.charAt(end) < 0x40 || s.charAt(end) > 0x7E)) end++;
      if (end >= s.length()) {
        myPending = s.substring(i);
        break;
      }
      if (s.charAt(end) == 'm') {
        flush(plain, outputType, chunks);
        applySgr(s.substring(i + 2, end));
      }
      i = end + 1;
    }
    flush(plain, outputType, chunks);
    if (chunks.isEmpty()) return;
    if (textAcceptor instanceof ColoredChunksAcceptor) {
      ((ColoredChunksAcceptor)textAcceptor).coloredChunksAvailable(chunks);
    }
    else {
      for (Pair<String, Key> chunk : chunks) {
        textAcceptor.coloredTextAvailable(chunk.first, chunk.second);
      }
    }
  }

  private void flush(StringBuilder plain, Key outputType, List<Pair<String, Key>> chunks) {
    if (plain.length() == 0) return;
    chunks.add(Pair.create(plain.toString(), keyFor(outputType)));
    plain.setLength(0);
  }

  private void applySgr(String codes) {
    if (codes.isEmpty() || codes.equals("0") || codes.equals("00")) {
      myCurrentCodes = "";
    }
    else if (codes.startsWith("0;")) {
      myCurrentCodes = codes.substring(2);
    }
    else {
      // Codes only pile up here, so 31 then 32 gives the key 31;32; the platform follows terminal
      // state, where the later colour replaces the earlier.
      myCurrentCodes = myCurrentCodes.isEmpty() ? codes : myCurrentCodes + ";" + codes;
    }
  }

  private Key keyFor(Key outputType) {
    if (myCurrentCodes.isEmpty()) return outputType;
    String name = outputType + "[" + myCurrentCodes + "m";
    return ourKeys.computeIfAbsent(name, Key::create);
  }

  /** Receives each piece of text with the key of its colour. */
  public interface ColoredTextAcceptor {
    void coloredTextAvailable(@NotNull String text, @NotNull Key attributes);
  }

  /** Receives all pieces of one call together. */
  public interface ColoredChunksAcceptor extends ColoredTextAcceptor {
    void coloredChunksAvailable(@NotNull List<Pair<String, Key>> chunks);

    @Override
    default void coloredTextAvailable(@NotNull String text, @NotNull Key attributes) {
      coloredChunksAvailable(List.of(Pair.create(text, attributes)));
    }
  }
}
