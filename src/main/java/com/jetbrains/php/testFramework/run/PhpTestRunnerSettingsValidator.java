/*
 * Checks each scope's target input and returns a dialog message on failure, or null on success;
 * directory and file checks also receive the base path.
 */
package com.jetbrains.php.testFramework.run;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpTestRunnerSettingsValidator {
  /**
   * Tells the caller whether an empty directory value counts as valid.
   */
  boolean isEmptyDirectoryValid();

  /**
   * @implNote null is expected as a successful result here
   */
  @NlsContexts.DialogMessage @Nullable String isTypeValid(final @Nullable String value);

  /**
   * value may be null when no directory is chosen.
   */
  @NlsContexts.DialogMessage @Nullable String isDirectoryValid(final @Nullable VirtualFile value, final @NotNull VirtualFile basePath);

  @NlsContexts.DialogMessage @Nullable String isFileValid(final @Nullable PsiFile value, final @NotNull VirtualFile basePath);

  @NlsContexts.DialogMessage @Nullable String isMethodValid(final @Nullable PsiFile file, final @Nullable String methodName);
}
