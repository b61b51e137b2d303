/*
 * Run-from-context action for a given executor. It records a run-script-from-context usage
 * statistic, tagged with the event's place, then defers to the standard RunContextAction
 * behaviour.
 */
package com.jetbrains.php.composer.run;

import com.intellij.execution.Executor;
import com.intellij.execution.actions.RunContextAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import org.jetbrains.annotations.NotNull;

public class ComposerScriptRunFromContextAction extends RunContextAction {
  public ComposerScriptRunFromContextAction(@NotNull Executor executor) {
    super(executor);
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    final Project project = e.getProject();
    // Reporting needs a project, so an event without one skips the statistic but still runs the
    // action.
    if (null != project) {
      ComposerActionStatistics.reportAction(ComposerActionStatistics.Action.RUN_SCRIPT_FROM_CONTEXT, e.getPlace(), project);
    }
    super.actionPerformed(e);
  }
}
