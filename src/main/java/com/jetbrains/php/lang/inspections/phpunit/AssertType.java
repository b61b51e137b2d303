/*
 * Maps a PHPUnit assertion method name onto one of ten shared constant instances, so callers can
 * compare assert kinds with ==. getAssertType matches the called method's name case-insensitively
 * against VALUES. When nothing matches, it builds a fresh instance that carries the raw name and
 * is never identical to any constant.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.MethodReference;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class AssertType {
  public static final AssertType ASSERT_EQUALS = new AssertType("assertEquals");
  public static final AssertType ASSERT_NOT_EQUALS = new AssertType("assertNotEquals");
  public static final AssertType ASSERT_FILE_EQUALS = new AssertType("assertFileEquals");
  public static final AssertType ASSERT_FILE_NOT_EQUALS = new AssertType("assertFileNotEquals");
  public static final AssertType ASSERT_STRING_EQUALS_FILE = new AssertType("assertStringEqualsFile");
  public static final AssertType ASSERT_STRING_NOT_EQUALS_FILE = new AssertType("assertStringNotEqualsFile");
  public static final AssertType ASSERT_CONTAINS = new AssertType("assertContains");
  public static final AssertType ASSERT_NOT_CONTAINS = new AssertType("assertNotContains");
  public static final AssertType ASSERT_TRUE = new AssertType("assertTrue");
  public static final AssertType ASSERT_FALSE = new AssertType("assertFalse");
  /**
   * Lookup list for getAssertType. A constant left out of it is never returned, so its name yields
   * a new instance that fails == against that constant.
   */
  private static final Collection<AssertType> VALUES = List.of(
    ASSERT_EQUALS,
    ASSERT_NOT_EQUALS,
    ASSERT_FILE_EQUALS,
    ASSERT_FILE_NOT_EQUALS,
    ASSERT_STRING_EQUALS_FILE,
    ASSERT_STRING_NOT_EQUALS_FILE,
    ASSERT_CONTAINS,
    ASSERT_NOT_CONTAINS,
    ASSERT_TRUE,
    ASSERT_FALSE);
  /**
   * AssertType does not override equals or hashCode, so only the two shared constants are members
   * here, not new instances built from the same name.
   */
  public static final @NotNull Set<AssertType> EQUALS_TYPES = ContainerUtil.set(ASSERT_EQUALS, ASSERT_NOT_EQUALS);

  private final String myValue;

  AssertType(String value) {
    myValue = value;
  }

  @Override
  public String toString() {
    return myValue;
  }

  static public AssertType getAssertType(@NotNull MethodReference methodReference) {
    String methodName = methodReference.getName();
    // For example, a call named assertequals returns ASSERT_EQUALS, while assertSame returns a new
    // instance whose value is assertSame.
    return StreamEx.of(VALUES).findFirst(value -> StringUtil.equalsIgnoreCase(methodName, value.myValue)).orElseGet(() -> new AssertType(methodName));
  }

  public String getValue() {
    return myValue;
  }
}
