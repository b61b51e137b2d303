/*
 * Immutable description of a candidate source root: a local file system path, a namespace prefix
 * that is empty for PSR-0 style roots, and a test flag. Equality and hashing use the path only, so
 * a hash set keeps a single template per directory and keeps the one added first, whatever its
 * prefix or flag.
 */
package com.jetbrains.php.roots;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;

public class PhpSourceRootTemplate {
  private final String mySourceRootPath;
  private final String myPrefix;
  private final boolean myIsTest;

  protected PhpSourceRootTemplate(@NotNull String root, @NotNull String prefix, boolean isTest) {
    mySourceRootPath = root;
    myPrefix = prefix;
    myIsTest = isTest;
  }

  @NotNull
  public static PhpSourceRootTemplate psr0(@NotNull final String root) {
    return new PhpSourceRootTemplate(root, "", false);
  }

  @NotNull
  public static PhpSourceRootTemplate psr4(@NotNull final String root, @NotNull String prefix) {
    return new PhpSourceRootTemplate(root, prefix, false);
  }

  @NotNull
  public static PhpSourceRootTemplate psr4(@NotNull final String root, @NotNull String prefix, boolean isTest) {
    return new PhpSourceRootTemplate(root, prefix, isTest);
  }

  public String getSourcePath() {
    return mySourceRootPath;
  }

  /**
   * Turns the stored path into a URL on the local file system, the form that content entries take
   * for new source folders.
   */
  public String getSourceUrl() {
    return VirtualFileManager.constructUrl(LocalFileSystem.getInstance().getProtocol(), mySourceRootPath);
  }

  public String getPrefix() { return myPrefix; }

  public boolean isTest() {
    return myIsTest;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PhpSourceRootTemplate info = (PhpSourceRootTemplate)o;
    if (!mySourceRootPath.equals(info.mySourceRootPath)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return mySourceRootPath.hashCode();
  }
}
