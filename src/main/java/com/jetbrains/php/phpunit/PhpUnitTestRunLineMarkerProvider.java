package com.jetbrains.php.phpunit;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Run markers of PHPUnit tests: a test is known by its location hint {@code php_qn://FILE::CLASS::METHOD}, the URL that the test
 * runner reports and under which the last test states are kept.
 */
public final class PhpUnitTestRunLineMarkerProvider {
  private static final String PROTOCOL = "php_qn://";

  private PhpUnitTestRunLineMarkerProvider() {
  }

  /**
   * The location hint of the test method as a member of the given class (which may inherit it); null when the class is not in a file
   * on disk.
   */
  public static @Nullable String getLocationHint(@NotNull PhpClass phpClass, @NotNull Method method) {
    VirtualFile file = phpClass.getContainingFile() != null ? phpClass.getContainingFile().getVirtualFile() : null;
    if (file == null) return null;
    return PROTOCOL + file.getPath() + "::" + phpClass.getFQN() + "::" + method.getName();
  }
}
