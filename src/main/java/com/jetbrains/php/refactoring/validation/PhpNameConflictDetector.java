/*
 * Returns a dialog message saying why a new name is rejected, or null if the name is accepted.
 */
package com.jetbrains.php.refactoring.validation;

import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpNameConflictDetector {
  @Nullable
  @NlsContexts.DialogMessage
  String findConflicts(@NotNull String newName);
}
