/*
 * Narrows the shared PHPUnit assertion check to the four file-comparison assertion kinds, and
 * turns it on only when PHPUnit's Assert class declares all eight Canonicalizing and IgnoringCase
 * variants listed here. The base class then reports such calls that carry optional arguments. Only
 * the canonicalize and ignore-case flags are examined, and their argument positions are shifted to
 * match the shorter file-assertion signatures.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.AssertParameter;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpUnitAssertFileEqualsInspection extends PhpUnitAssertInspectionBase {
  /**
   * The base visitor is active only if a single Assert class declares every one of these eight
   * names; one missing variant disables the inspection.
   */
  private static final Set<String> SPECIALIZED_ASSERT_FILE_EQUALS_METHOD_NAMES = ContainerUtil.set(
    "assertFileEqualsCanonicalizing",
    "assertFileEqualsIgnoringCase",
    "assertFileNotEqualsCanonicalizing",
    "assertFileNotEqualsIgnoringCase",
    "assertStringEqualsFileCanonicalizing",
    "assertStringEqualsFileIgnoringCase",
    "assertStringNotEqualsFileCanonicalizing",
    "assertStringNotEqualsFileIgnoringCase");

  /**
   * Covers the equal and not-equal forms of both file-to-file and string-to-file comparisons;
   * other assertion types are ignored here.
   */
  private static final Collection<AssertType> SUPPORTED_TYPES = ContainerUtil.set(AssertType.ASSERT_FILE_EQUALS,
                                                                                  AssertType.ASSERT_FILE_NOT_EQUALS,
                                                                                  AssertType.ASSERT_STRING_EQUALS_FILE,
                                                                                  AssertType.ASSERT_STRING_NOT_EQUALS_FILE);

  @Override
  protected boolean isSupportedAssertType(@NotNull AssertType assertType) {
    return SUPPORTED_TYPES.contains(assertType);
  }

  @Override
  protected Collection<String> getSpecializedAssertMethodNames() {
    return SPECIALIZED_ASSERT_FILE_EQUALS_METHOD_NAMES;
  }

  /**
   * The order of this stream sets both the order of names in the problem message and the insertion
   * order of the flag set that picks the quick fix.
   */
  @Override
  protected @NotNull Stream<AssertParameter> possibleNonDefaultParameters() {
    return StreamEx.of(AssertParameter.CANONICALIZE,
                       AssertParameter.IGNORE_CASE);
  }

  /**
   * The base index is ordinal + 3; subtracting 2 gives ordinal + 1, so each flag is looked for two
   * argument slots earlier than for assertEquals.
   */
  @Override
  protected int getParameterIndex(AssertParameter assertParameter) {
    return super.getParameterIndex(assertParameter) - 2;
  }
}
