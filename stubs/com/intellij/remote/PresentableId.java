// Stand-in for the IDE platform's PresentableId: an id together with the name shown for it.
package com.intellij.remote;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class PresentableId {
  private final String myId;
  private final String myName;

  private PresentableId(@Nullable String id, @Nullable String name) {
    myId = id;
    myName = name;
  }

  public static PresentableId create(@Nullable String id, @Nullable String name) { return new PresentableId(id, name); }

  public static PresentableId createUnknown(@Nullable String name) { return new PresentableId(null, name); }

  public @Nullable String getId() { return myId; }

  public @Nullable String getName() { return myName; }

  public boolean hasId() { return myId != null; }

  @Override
  public boolean equals(Object o) { return o instanceof PresentableId p && Objects.equals(myId, p.myId) && Objects.equals(myName, p.myName); }

  @Override
  public int hashCode() { return Objects.hash(myId, myName); }
}
