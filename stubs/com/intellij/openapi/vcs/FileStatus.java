// Stand-in for the IDE platform's FileStatus: how a file or element changed against its last version.
package com.intellij.openapi.vcs;

import org.jetbrains.annotations.NotNull;

public final class FileStatus {
  public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED");
  public static final FileStatus ADDED = new FileStatus("ADDED");
  public static final FileStatus DELETED = new FileStatus("DELETED");
  public static final FileStatus MODIFIED = new FileStatus("MODIFIED");

  private final String myId;

  private FileStatus(@NotNull String id) { myId = id; }

  public @NotNull String getId() { return myId; }

  @Override
  public String toString() { return myId; }
}
