package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodCodeFragment;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodDialogOptionsLogger;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodSettings;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extracts a fragment without asking: the new function gets the settings the in-place
 * extraction starts from.
 */
public class PhpExtractMethodHandlerForBatchMode extends PhpExtractMethodHandler {
  public PhpExtractMethodHandlerForBatchMode(@NotNull Project project) {
    // The context marks logged dialog options as coming from the architecture quick fixes.
    super(PhpExtractMethodDialogOptionsLogger.Context.PHP_ARCHITECTURE);
  }

  @Override
  protected @Nullable PhpExtractMethodSettings getSettings(@NotNull PhpExtractMethodCodeFragment fragment,
                                                          @NotNull Set<PhpPsiElement> inputVariables,
                                                          @NotNull Set<PhpPsiElement> outputVariables) {
    // The variable sets are not consulted and no dialog is shown; the in-place defaults decide the
    // new function.
    return getSettingsForInplace(fragment);
  }
}
