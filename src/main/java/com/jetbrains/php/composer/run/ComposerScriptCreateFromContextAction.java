/*
 * Records a usage statistic and then delegates to the standard create-from-context action. The
 * event is logged as an edit when the context already matches an existing run configuration, and
 * as a create otherwise.
 */
package com.jetbrains.php.composer.run;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.CreateAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import org.jetbrains.annotations.NotNull;

public class ComposerScriptCreateFromContextAction extends CreateAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        DataContext dataContext = e.getDataContext();
        ConfigurationContext context = ConfigurationContext.getFromContext(dataContext, e.getPlace());
        Project project = e.getProject();
        // The statistics report needs a project, so it is skipped when there is none, but the
        // action itself still runs below.
        if(project != null) {
            String place = e.getPlace();
            if (context.findExisting() != null) {
                ComposerActionStatistics.reportAction(ComposerActionStatistics.Action.EDIT_RUN_CONFIG_FROM_CONTEXT,
                        place, project);
            } else {
                ComposerActionStatistics.reportAction(ComposerActionStatistics.Action.CREATE_RUN_CONFIG_FROM_CONTEXT,
                        place, project);
            }
        }
        super.actionPerformed(e);
    }
}
