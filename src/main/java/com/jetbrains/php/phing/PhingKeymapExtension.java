/*
 * Builds the keymap settings group for Phing target actions. It first refreshes the registered
 * actions for the project, then takes every action ID with the project's prefix and places it in a
 * subgroup for its build file under one top-level Phing group.
 */
package com.jetbrains.php.phing;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ex.ActionManagerEx;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.keymap.KeymapExtension;
import com.intellij.openapi.keymap.KeymapGroup;
import com.intellij.openapi.keymap.KeymapGroupFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

import icons.PhingIcons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PhingKeymapExtension implements KeymapExtension {
  private static final Logger LOG = Logger.getInstance(PhingKeymapExtension.class);

  @Override
  public KeymapGroup createGroup(final Condition<? super AnAction> filtered,
                                 final Project project) {
    if (project != null) {
      // Refreshing first makes the ID list below match the project's current build files and
      // targets.
      PhingActionIdUtils.updateRegisteredActions(project, PhingStateService.getInstance(project));
    }

    final Map<PhingBuildFile, KeymapGroup> buildFileToGroup = new HashMap<>();
    final KeymapGroup result = KeymapGroupFactory.getInstance().createGroup(PhingBundle.message("phing.targets"), PhingIcons.ClosedPhingKeymap);

    final ActionManagerEx actionManager = ActionManagerEx.getInstanceEx();
    final List<String> ids = actionManager.getActionIdList(PhingActionIdUtils.getActionIdPrefix(project));
    // A null comparator sorts IDs in natural string order, so actions are alphabetical within a
    // subgroup and subgroups appear in order of their first ID.
    ids.sort(null);
    // Without a project, the top-level group is returned empty.
    if (project != null) {
      ApplicationManager.getApplication().runReadAction(() -> {
        for (String id : ids) {
          // A null filter keeps every action. A build file whose actions are all filtered out gets
          // no subgroup.
          if (filtered != null && !filtered.value(actionManager.getActionOrStub(id))) {
            continue;
          }
          final PhingBuildFile buildFile = PhingActionIdUtils.findBuildFileByActionId(id, project);
          if (buildFile != null) {
            // The map ensures each build file gets exactly one subgroup, created when its first
            // action ID is met.
            KeymapGroup subGroup = buildFileToGroup.get(buildFile);
            if (subGroup == null) {
              subGroup = KeymapGroupFactory.getInstance().createGroup(buildFile.getPresentableName());
              buildFileToGroup.put(buildFile, subGroup);
              result.addGroup(subGroup);
            }
            subGroup.addActionId(id);
          }
          else {
            // IDs that no longer map to a build file are logged and left out of the keymap.
            LOG.info("No buildfile found for actionId=" + id);
          }
        }
      });
    }
    return result;
  }
}
