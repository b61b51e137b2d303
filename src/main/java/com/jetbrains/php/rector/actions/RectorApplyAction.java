/*
 * Applies the Rector changes the user has included, as file patches on the project, and then
 * republishes whatever was left unapplied. `update` shows the action whenever any changes exist
 * but enables it only when at least one is included. `actionPerformed` turns each included change
 * into its `FilePatch` and applies them all against the guessed project directory. It then filters
 * the full change list down to the changes not just applied and publishes that remainder
 * synchronously on `RectorChangesListener.TOPIC`, so subscribers replace their list.
 */
package com.jetbrains.php.rector.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diff.impl.patch.ApplyPatchStatus;
import com.intellij.openapi.diff.impl.patch.FilePatch;
import com.intellij.openapi.diff.impl.patch.formove.PatchApplier;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vcs.changes.patch.AbstractFilePatchInProgress;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.rector.RectorChangesListener;
import com.jetbrains.php.rector.RectorDataKeys;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RectorApplyAction extends AnAction {

    @Override
    public void update(@NotNull AnActionEvent e) {
        List<AbstractFilePatchInProgress.PatchChange> allChanges = e.getData(RectorDataKeys.RECTOR_CHANGES);
        List<AbstractFilePatchInProgress.PatchChange> includedChanges = e.getData(RectorDataKeys.RECTOR_INCLUDED_CHANGES);
        // Visibility and enablement are separate: a non-empty change list with nothing included
        // shows the action greyed out.
        e.getPresentation().setVisible(allChanges != null && !allChanges.isEmpty());
        e.getPresentation().setEnabled(includedChanges != null && !includedChanges.isEmpty());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        var project = e.getProject();
        if (project == null) {
            return;
        }
        var patchChanges = e.getData(RectorDataKeys.RECTOR_INCLUDED_CHANGES);
        if (patchChanges == null) {
            return;
        }
        // Only the patch inside each change is applied; the `PatchChange` wrappers are kept for
        // the filtering below.
        List<? extends FilePatch> patches = ContainerUtil.map(patchChanges, change -> change.getPatchInProgress().getPatch());
        VirtualFile baseDir = ProjectUtil.guessProjectDir(project);
        assert baseDir != null;
        var patchApplier = new PatchApplier(project, baseDir, patches, null, null);
        var applyStatus = patchApplier.execute(true, false);
        assert applyStatus != ApplyPatchStatus.ABORT && applyStatus != ApplyPatchStatus.FAILURE;

        // `getRequiredData` fails rather than returning null when the full list is absent.
        // Filtering uses `List.contains`, so a change counts as applied only if it equals an
        // included one; for example, 5 changes with 2 included leave 3 to publish.
        List<AbstractFilePatchInProgress.PatchChange> remainingChanges = ContainerUtil.filter(e.getRequiredData(RectorDataKeys.RECTOR_CHANGES),
                change -> !patchChanges.contains(change));
        // Publishing the remainder, not an empty list, keeps unapplied changes available for a
        // later run of this action.
        project.getMessageBus().syncPublisher(RectorChangesListener.TOPIC).setRectorChanges(remainingChanges);
    }
}
