/*
 * Builds the ids under which Phing run actions are registered, maps an id back to its build file,
 * and keeps the action manager's registered Phing actions in step with the project's build files.
 * Every id starts with a per-project prefix, followed by "_" and the build file path relative to
 * the project base directory. A default-target id then ends with "_", and a target id ends with
 * "_" plus the target name. For example, with location hash H, the target deploy in
 * base/sub/build.xml gets "Phing_H_sub/build.xml_deploy", and the file's default-target id is
 * "Phing_H_sub/build.xml_".
 */
package com.jetbrains.php.phing;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ex.ActionManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.phing.actions.PhingRunTargetAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhingActionIdUtils {

  @NonNls private static final String ACTION_ID_PREFIX = "Phing_";
  private static final Object LOCK = new Object();

  private PhingActionIdUtils() {
  }

  /**
   * Action ids begin with the id prefix which is used for extracting all Phing actions of a particular project.
   *
   * @param project Project to get ID prefix of
   * @return prefix for the Phing actions of the project
   */
  @NotNull
  public static String getActionIdPrefix(@Nullable Project project) {
    // A null project yields the bare "Phing_" prefix, which is a prefix of every project's ids.
    String prefix = project == null ? ACTION_ID_PREFIX : ACTION_ID_PREFIX + project.getLocationHash();
    return prefix;
  }

  /**
   * Checks each file's default-target id first, then its target ids. An id that belongs to no
   * known file, or only to an unparsed file, gives null.
   */
  @Nullable
  public static PhingBuildFile findBuildFileByActionId(String fileActionId, Project project) {
    PhingStateService phingStateService = PhingStateService.getInstance(project);
    for (PhingBuildFile buildFile : phingStateService.getBuildFiles()) {
      if (fileActionId.equals(getDefaultTargetActionId(buildFile))) return buildFile;
      PhingBuildFileParsedData targets = phingStateService.getParsedData(buildFile);
      // Unparsed files cannot match here; their default-target id is also null, so the check above
      // was false.
      if (targets == null) continue;
      for (PhingBuildTarget target : targets.getTargets()) {
        String actionId = getActionId(target);
        if (fileActionId.equals(actionId)) return buildFile;
      }
    }
    return null;
  }

  /**
   * Returns null when there is no base directory, no parsed data or no target flagged default.
   * Only files with a resolved default target get this id.
   */
  @Nullable
  public static String getDefaultTargetActionId(PhingBuildFile buildFile) {
    VirtualFile baseDir = buildFile.getProject().getBaseDir();
    if (baseDir == null) return null;

    PhingStateService phingStateService = PhingStateService.getInstance(buildFile.getProject());
    PhingBuildFileParsedData targets = phingStateService.getParsedData(buildFile);
    if (targets == null) return null;
    boolean result = false;
    for (PhingBuildTarget target : targets.getTargets()) {
      if (target.isDefault()) {
        result = true;
        break;
      }
    }

    if (!result) return null;

    return getActionIdPrefix(buildFile.getProject()) + "_" +
           VfsUtilCore.getRelativePath(buildFile.getFile(), baseDir, '/') +
           "_";
  }


  /**
   * Same form as the default-target id but without the trailing "_".
   */
  @Nullable
  public static String getActionId(PhingBuildFile buildFile) {
    VirtualFile baseDir = buildFile.getProject().getBaseDir();

    if (baseDir == null) return null;

    return getActionIdPrefix(buildFile.getProject()) + "_" +
           VfsUtilCore.getRelativePath(buildFile.getFile(), baseDir, '/');
  }


  /**
   * Unlike the file-level methods, this one assumes the project has a base directory instead of
   * returning null.
   */
  @NotNull
  public static String getActionId(PhingBuildTarget target) {
    VirtualFile baseDir = target.getContextBuildFile().getProject().getBaseDir();
    assert baseDir != null;
    String result = getActionIdPrefix(target.getContextBuildFile().getProject()) + "_" +
                     VfsUtilCore.getRelativePath(target.getContextBuildFile().getFile(), baseDir, '/') +
                     "_" + target.getName();
    return result;
  }

  /**
   * Computes the wanted actions outside the lock, then applies the difference against what is
   * already registered under this project's prefix.
   */
  public static void updateRegisteredActions(@NotNull Project project, @NotNull PhingStateService stateService) {
    // Does nothing for a disposed project.
    if (project.isDisposed()) return;
    Map<String, AnAction> actions = new HashMap<>();
    for (PhingBuildFile buildFile : stateService.getBuildFiles()) {
      String defaultTargetActionId = getDefaultTargetActionId(buildFile);
      if (defaultTargetActionId != null) {
        PhingRunTargetAction action = new PhingRunTargetAction(buildFile, PhingRunTargetAction.getDefaultTargetName(), null, null);
        actions.put(defaultTargetActionId, action);
      }
      PhingBuildFileParsedData targets = stateService.getParsedData(buildFile);
      if (targets == null) continue;
      for (PhingBuildTarget target : targets.getTargets()) {
        // Targets hidden by attribute, or named in the file's hide list, get no action, and any
        // old registration for them is dropped below.
        if (!target.isHiddenByAttribute() && !buildFile.getTargetsToHide().contains(target.getName())) {
          PhingRunTargetAction action = new PhingRunTargetAction(buildFile, target.getName(), target.getName(), null);
          actions.put(getActionId(target), action);
        }
      }
    }
    ActionManagerEx actionManager = ActionManagerEx.getInstanceEx();
    // Serializes the read, unregister and register steps, so two concurrent updates cannot both
    // register the same new id.
    synchronized (LOCK) {
      List<String> existingActionIds = actionManager.getActionIdList(getActionIdPrefix(project));
      for (String existingActionId : existingActionIds) {
        // Removing each still-wanted id from the map keeps its already-registered action and skips
        // registering it twice. Ids that are no longer wanted are unregistered.
        AnAction phingAction = actions.remove(existingActionId);
        if (phingAction == null) {
          actionManager.unregisterAction(existingActionId);
        }
      }

      // Only ids that were not registered before remain in the map here.
      for (Map.Entry<String, AnAction> pair : actions.entrySet()) {
        actionManager.registerAction(pair.getKey(), pair.getValue());
      }
    }
  }
}
