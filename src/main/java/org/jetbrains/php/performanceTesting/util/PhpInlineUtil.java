/*
 * Inlines the PHP function that a given call resolves to, logging the call and its file before
 * running the refactoring processor on the UI thread.
 */
package org.jetbrains.php.performanceTesting.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.refactoring.inline.function.PhpInlineFunctionProcessor;

import org.jetbrains.annotations.NotNull;

public class PhpInlineUtil {

  private static final Logger LOG = Logger.getInstance(PhpInlineUtil.class);

  public static void doInline(@NotNull FunctionReference functionReference, @NotNull Project project) {
    // invokeAndWait blocks the caller until the lambda finishes on the event dispatch thread, so
    // the inline is complete when doInline returns.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      LOG.info(String.format("Will inline function: %s\nFile %s", functionReference.getText(), functionReference.getContainingFile().getVirtualFile()));
      // The cast throws ClassCastException if the reference resolves to something other than a
      // Function.
      new PhpInlineFunctionProcessor(project, (Function)functionReference.resolve(), functionReference, true, false).run();
    });
  }

}
