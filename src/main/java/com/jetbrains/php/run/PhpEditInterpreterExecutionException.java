/*
 * Execution error whose message carries two hyperlinks, and which also listens for clicks on them
 * to open the matching settings. The message is built from a bundle key with the error text plus
 * the link descriptions "change" and "check". hyperlinkUpdate matches an activated link's
 * description against the same two constants: one opens the project PHP settings fix, the other
 * the interpreters editor.
 */
package com.jetbrains.php.run;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurable;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersConfigurable;
import com.jetbrains.php.ui.PhpUiUtil;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpEditInterpreterExecutionException extends ExecutionException implements HyperlinkListener {

  /**
   * Both constants are passed into the message and compared in hyperlinkUpdate, so a change to
   * either value affects the link and its handling together.
   */
  private static final String CHANGE = "change";
  private static final String CHECK = "check";

  private final Project myProject;

  public PhpEditInterpreterExecutionException(@NotNull Project project,
                                              @NotNull String errorMessage,
                                              @Nullable Throwable cause) {
    super(PhpBundle.message("php.interpreter.base.configuration.fix.interpreter", errorMessage, CHANGE, CHECK), cause);
    myProject = project;
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    // Entered and exited events from hovering are ignored; only an activated link acts.
    if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
      return;
    }
    final String description = e.getDescription();
    if (CHANGE.equals(description)) {
      PhpProjectConfigurable.createFix(myProject).run();
    }
    else if (CHECK.equals(description)) {
      PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(myProject).getInterpreter();
      PhpInterpretersConfigurable configurable =
        new PhpInterpretersConfigurable(myProject, interpreter != null ? interpreter.getName() : null);
      PhpUiUtil.editConfigurable(myProject, configurable);
    }
  }
}
