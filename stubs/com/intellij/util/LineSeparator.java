// Stand-in for com.intellij.util.LineSeparator: the three line separators.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;

public enum LineSeparator {
  LF("\n"), CRLF("\r\n"), CR("\r");

  private final String mySeparatorString;

  LineSeparator(@NotNull String separatorString) { mySeparatorString = separatorString; }

  public @NotNull String getSeparatorString() { return mySeparatorString; }

  public byte @NotNull [] getSeparatorBytes() { return mySeparatorString.getBytes(StandardCharsets.UTF_8); }

  public static @Nullable LineSeparator fromString(@NotNull String string) {
    for (LineSeparator separator : values()) {
      if (separator.mySeparatorString.equals(string)) return separator;
    }
    return null;
  }

  public static boolean knownAndDifferent(@Nullable LineSeparator separator1, @Nullable LineSeparator separator2) {
    return separator1 != null && separator2 != null && separator1 != separator2;
  }

  public static @NotNull LineSeparator getSystemLineSeparator() {
    return System.lineSeparator().equals("\r\n") ? CRLF : LF;
  }
}
