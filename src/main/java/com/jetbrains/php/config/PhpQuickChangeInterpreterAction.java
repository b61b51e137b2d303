/*
 * Builds the quick switch popup for the project's PHP interpreter, with one entry per interpreter
 * known to the interpreters manager and the currently selected one marked. Picking an entry stores
 * that interpreter's name through the facade, which also fires a state change.
 */
package com.jetbrains.php.config;

import com.intellij.icons.AllIcons;
import com.intellij.ide.actions.QuickSwitchSchemeAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpQuickChangeInterpreterAction extends QuickSwitchSchemeAction {
  @Override
  protected void fillActions(Project project, @NotNull DefaultActionGroup group, @NotNull DataContext dataContext) {
    PhpProjectConfigurationFacade facade = PhpProjectConfigurationFacade.getInstance(project);
    // Captured once while the popup is filled, so each entry compares against, and renames from,
    // the interpreter selected at that moment.
    PhpInterpreter current = facade.getInterpreter();
    PhpInterpretersManagerImpl.getInstance(project).getInterpreters().forEach(newInterpreter -> {
      addInterpreterAction(group, facade, current, newInterpreter);
    });
  }

  private static void addInterpreterAction(@NotNull DefaultActionGroup group,
                                           @NotNull PhpProjectConfigurationFacade facade,
                                           @Nullable PhpInterpreter current,
                                           @NotNull PhpInterpreter newInterpreter) {
    // The current entry is found by reference equality and marked with the Forward icon; all
    // others get ourNotCurrentAction.
    group.add(new DumbAwareAction(newInterpreter.getName(), null, newInterpreter == current ? AllIcons.Actions.Forward : ourNotCurrentAction) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // With no current interpreter the old name is null, so the new name is stored only if the
        // workspace name is also null.
        facade.updateSelectedInterpreterName(current == null ? null : current.getName(), newInterpreter.getName());
      }
    });
  }
}
