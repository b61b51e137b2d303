// Stand-in for com.intellij.openapi.roots.libraries.LibraryKind: the id of a kind of library; kinds are registered by id.
package com.intellij.openapi.roots.libraries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LibraryKind {
  private static final Map<String, LibraryKind> ourAllKinds = new ConcurrentHashMap<>();
  private final String myKindId;

  public LibraryKind(@NotNull String kindId) {
    myKindId = kindId;
    ourAllKinds.putIfAbsent(kindId, this);
  }

  public @NotNull String getKindId() { return myKindId; }

  public static @Nullable LibraryKind findById(@NotNull String kindId) { return ourAllKinds.get(kindId); }

  public static @NotNull LibraryKind create(@NotNull String kindId) { return new LibraryKind(kindId); }

  @Override
  public String toString() { return "LibraryKind:" + myKindId; }
}
