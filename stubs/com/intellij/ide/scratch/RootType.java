// Stand-in for the IDE platform's RootType: a kind of scratch root (scratches, consoles), a folder under the scratches folder.
package com.intellij.ide.scratch;

import org.jetbrains.annotations.NotNull;

public abstract class RootType {
  private final String myId;

  protected RootType(@NotNull String id) { myId = id; }

  /** The name of the root's folder under the scratches folder. */
  public @NotNull String getId() { return myId; }
}
