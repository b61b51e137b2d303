// Stand-in for the IDE platform's StringRef: a string held by a stub.
package com.intellij.util.io;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringRef {
  private final String myString;

  private StringRef(@NotNull String string) { myString = string; }

  public @NotNull String getString() { return myString; }

  @Contract("null -> null; !null -> !null")
  public static @Nullable StringRef fromString(@Nullable String string) { return string == null ? null : new StringRef(string); }

  public static @Nullable StringRef fromNullableString(@Nullable String string) { return fromString(string); }

  @Contract("null -> null; !null -> !null")
  public static @Nullable String toString(@Nullable StringRef ref) { return ref == null ? null : ref.getString(); }

  @Override
  public boolean equals(Object o) { return o instanceof StringRef && myString.equals(((StringRef)o).myString); }

  @Override
  public int hashCode() { return myString.hashCode(); }

  @Override
  public String toString() { return myString; }
}
