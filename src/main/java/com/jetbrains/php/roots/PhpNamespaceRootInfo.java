/*
 * Holds a source root path, a namespace prefix and a test flag as a deprecated subclass of
 * PhpSourceRootTemplate whose getters only delegate to the superclass; instances come only from
 * the two create factories because the constructor is private.
 */
package com.jetbrains.php.roots;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathUtil;

import org.jetbrains.annotations.NotNull;

@Deprecated(forRemoval = true)
public final class PhpNamespaceRootInfo extends PhpSourceRootTemplate {
  private PhpNamespaceRootInfo(@NotNull String root, @NotNull String prefix, boolean isTest) {
    super(root, prefix, isTest);
  }

  @Override
  public String getSourcePath() {
    return super.getSourcePath();
  }

  @Override
  public String getSourceUrl() {
    return super.getSourceUrl();
  }

  @Override
  public String getPrefix() {
    return super.getPrefix();
  }

  @Override
  public boolean isTest() {
    return super.isTest();
  }

  /**
   * Infers the test flag from the last path component alone, ignoring case: "/app/Tests" gives
   * name "Tests" and so a test root, while "/app/tests/unit" gives "unit" and a non-test root.
   */
  public static PhpNamespaceRootInfo create(@NotNull String root, @NotNull String prefix) {
    String name = PathUtil.getFileName(root);
    return new PhpNamespaceRootInfo(root, prefix, StringUtil.equalsIgnoreCase(name, "test") || StringUtil.equalsIgnoreCase(name, "tests"));
  }

  public static PhpNamespaceRootInfo create(@NotNull String root, @NotNull String prefix, boolean isTest) {
    return new PhpNamespaceRootInfo(root, prefix, isTest);
  }
}
