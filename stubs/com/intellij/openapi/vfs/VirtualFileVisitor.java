// Stand-in for the IDE platform's VirtualFileVisitor: visits a folder tree (see VfsUtilCore.visitChildrenRecursively).
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VirtualFileVisitor<T> {
  /** Options of a walk. */
  public static class Option {
    private final boolean myFollowSymLinks;
    private final int myLimit;

    private Option(boolean followSymLinks, int limit) {
      myFollowSymLinks = followSymLinks;
      myLimit = limit;
    }
  }

  public static final Option NO_FOLLOW_SYMLINKS = new Option(false, -1);
  public static final Option SKIP_ROOT = new Option(true, -1);
  public static final Option ONE_LEVEL_DEEP = limit(1);

  public static @NotNull Option limit(int maxDepth) { return new Option(true, maxDepth); }

  /** What the walk does next. */
  public static final class Result {
    public final boolean skipChildren;
    public final VirtualFile skipToParent;

    private Result(boolean skipChildren, VirtualFile skipToParent) {
      this.skipChildren = skipChildren;
      this.skipToParent = skipToParent;
    }
  }

  public static final Result CONTINUE = new Result(false, null);
  public static final Result SKIP_CHILDREN = new Result(true, null);

  public static @NotNull Result skipTo(@NotNull VirtualFile parentToSkipTo) { return new Result(true, parentToSkipTo); }

  private final boolean mySkipRoot;
  private final int myDepthLimit;
  private boolean myFollowSymLinks = true;
  private int myLevel;

  protected VirtualFileVisitor(Option @NotNull ... options) {
    boolean skipRoot = false;
    int limit = -1;
    for (Option option : options) {
      if (option == SKIP_ROOT) skipRoot = true;
      if (option == NO_FOLLOW_SYMLINKS) myFollowSymLinks = false;
      if (option.myLimit >= 0) limit = option.myLimit;
    }
    mySkipRoot = skipRoot;
    myDepthLimit = limit;
  }

  /** Return false to skip the file's children. */
  public boolean visitFile(@NotNull VirtualFile file) { return true; }

  public @NotNull Result visitFileEx(@NotNull VirtualFile file) { return visitFile(file) ? CONTINUE : SKIP_CHILDREN; }

  public void afterChildrenVisited(@NotNull VirtualFile file) { }

  public @Nullable Iterable<VirtualFile> getChildrenIterable(@NotNull VirtualFile file) { return null; }

  public final int getLevel() { return myLevel; }

  boolean isSkipRoot() { return mySkipRoot; }

  boolean allowVisitChildren(@NotNull VirtualFile file) {
    return (myDepthLimit < 0 || myLevel < myDepthLimit) && (myFollowSymLinks || !file.is(VFileProperty.SYMLINK));
  }

  void enter() { myLevel++; }

  void leave() { myLevel--; }
}
