/*
 * Shows the PHP change-signature dialog for a constructor and runs a caller-supplied callback once
 * the resulting refactoring has been applied. When the dialog builds its processor, it hands the
 * edited visibility and parameter list to a shared static factory. That factory subclasses the
 * change-signature processor so the callback runs right after the base refactoring. The dialog
 * also hides its initialize-parameters checkbox.
 */
package com.jetbrains.php.lang.intentions.addConstructorParameters;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureDialog;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAddConstructorParametersChangeSignatureDialog extends PhpChangeSignatureDialog {
  /**
   * Set once in the constructor and handed to every processor this dialog creates.
   */
  private final Runnable myCallback;

  public PhpAddConstructorParametersChangeSignatureDialog(@NotNull Project project,
                                                          @NotNull PhpMethodDescriptor method,
                                                          final @NotNull Runnable callback) {
    super(project, method, null);
    myCallback = callback;
  }

  @Override
  protected BaseRefactoringProcessor createRefactoringProcessor() {
    // Reads the visibility and parameters as currently edited in the dialog at the moment the
    // processor is built.
    return createPhpChangeSignatureProcessor(myProject,
                                             myMethod,
                                             getVisibility(),
                                             getParameters(),
                                             myCallback);
  }

  /**
   * Package-visible factory that keeps the method's own name and return type and replaces only
   * visibility and parameters; the parameter collection is copied into an array.
   */
  static PhpChangeSignatureProcessor createPhpChangeSignatureProcessor(@NotNull Project project,
                                                                       @NotNull PhpMethodDescriptor method,
                                                                       @Nullable String newVisibility,
                                                                       final @NotNull Collection<PhpParameterInfo> parameters,
                                                                       final @NotNull Runnable callback) {
    return new PhpChangeSignatureProcessor(project, method, newVisibility, method.getName(), method.getReturnTypeText(), parameters.toArray(new PhpParameterInfo[0]), null, false, true) {
      @Override
      protected void performRefactoring(UsageInfo @NotNull [] usages) {
        // The callback runs only after the base refactoring has returned; if it throws, the
        // callback is skipped.
        super.performRefactoring(usages);
        callback.run();
      }
    };
  }

  @Override
  protected boolean showInitializeParametersCheckbox() {
    // Returning false keeps the initialize-parameters checkbox out of this dialog.
    return false;
  }
}
