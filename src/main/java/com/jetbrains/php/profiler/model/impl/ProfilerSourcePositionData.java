/*
 * Value object for a file path and line number. createSourcePosition passes every new instance
 * through a weak interner, so equal positions share one object and unused ones can be collected.
 * equals and hashCode compare both fields, which the interner needs to match duplicates.
 */
package com.jetbrains.php.profiler.model.impl;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.containers.Interner;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ProfilerSourcePositionData {
  private final String myFileName;

  private final int myLineNumber;

  static Interner<ProfilerSourcePositionData> ourInterner = Interner.createWeakInterner();

  private ProfilerSourcePositionData(final @NotNull @NlsSafe String fileName, final int lineNumber) {
    myFileName = fileName;
    myLineNumber = lineNumber;
  }

  public @NotNull @NlsSafe String getFilePath() {
    return myFileName;
  }

  public int getLineNumber() {
    return myLineNumber;
  }

  /**
   * Shared constant built with the private constructor directly, so it is not placed in
   * ourInterner.
   */
  public static final ProfilerSourcePositionData NULL = new ProfilerSourcePositionData("", 0);

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ProfilerSourcePositionData that = (ProfilerSourcePositionData)o;
    return myLineNumber == that.myLineNumber && myFileName.equals(that.myFileName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFileName, myLineNumber);
  }

  public static @NotNull ProfilerSourcePositionData createSourcePosition(
    final @NotNull String fileName,
    final int lineNumber
  ) {
    // A fresh object is allocated on each call, but the returned instance is the interned one when
    // an equal position is already held.
    return ourInterner.intern(new ProfilerSourcePositionData(fileName, lineNumber));
  }
}
