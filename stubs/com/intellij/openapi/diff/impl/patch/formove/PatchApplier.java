// Stand-in for the IDE platform's PatchApplier: applies text file patches to the files under a base folder.
package com.intellij.openapi.diff.impl.patch.formove;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diff.impl.patch.ApplyPatchStatus;
import com.intellij.openapi.diff.impl.patch.FilePatch;
import com.intellij.openapi.diff.impl.patch.PatchHunk;
import com.intellij.openapi.diff.impl.patch.PatchLine;
import com.intellij.openapi.diff.impl.patch.TextFilePatch;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatchApplier {
  private static final Pattern LINE_SEPARATOR = Pattern.compile("\r\n|\r|\n");
  private final Project myProject;
  private final VirtualFile myBaseDirectory;
  private final List<? extends FilePatch> myPatches;

  public PatchApplier(@NotNull Project project, @NotNull VirtualFile baseDirectory, @NotNull List<? extends FilePatch> patches,
                      @Nullable LocalChangeList targetChangeList, @Nullable CommitContext commitContext) {
    // Change list, commit context and both execute flags are ignored here; the platform's applier
    // moves changes into the target list.
    myProject = project;
    myBaseDirectory = baseDirectory;
    myPatches = patches;
  }

  /** Applies every patch; a patch whose context does not match its file leaves that file unchanged and is reported as an error. */
  public ApplyPatchStatus execute(boolean showSuccessNotification, boolean silentAddDelete) {
    ApplyPatchStatus status = null;
    for (FilePatch patch : myPatches) {
      ApplyPatchStatus one = patch instanceof TextFilePatch text ? apply(text) : ApplyPatchStatus.FAILURE;
      if (one == ApplyPatchStatus.FAILURE) {
        new Notification("Vcs Messages", "Apply Patch", "Failed to apply the patch to " + patch.getBeforeName(), NotificationType.ERROR).notify(myProject);
      }
      status = ApplyPatchStatus.and(status, one);
    }
    myBaseDirectory.refresh(false, true);
    return status == null ? ApplyPatchStatus.SUCCESS : status;
  }

  private ApplyPatchStatus apply(TextFilePatch patch) {
    String name = patch.isNewFile() ? patch.getAfterName() : patch.getBeforeName();
    Path file = Path.of(myBaseDirectory.getPath()).resolve(name);
    try {
      if (patch.isDeletedFile()) {
        Files.deleteIfExists(file);
        return ApplyPatchStatus.SUCCESS;
      }
      String text = patch.isNewFile() ? "" : Files.readString(file, StandardCharsets.UTF_8);
      // Lines match whatever separates them (\r\n, \r or \n); the file keeps its first separator.
      Matcher separator = LINE_SEPARATOR.matcher(text);
      String lineSeparator = separator.find() ? separator.group() : "\n";
      boolean endsWithNewline = text.isEmpty() || text.endsWith("\n") || text.endsWith("\r");
      List<String> lines = new ArrayList<>(text.isEmpty() ? List.of() : List.of(LINE_SEPARATOR.split(text, -1)));
      if (!text.isEmpty() && endsWithNewline) lines.remove(lines.size() - 1);
      int shift = 0;
      for (PatchHunk hunk : patch.getHunks()) {
        int at = hunk.getStartLineBefore() + shift;
        List<String> before = new ArrayList<>();
        List<String> after = new ArrayList<>();
        for (PatchLine line : hunk.getLines()) {
          if (line.getType() != PatchLine.Type.ADD) before.add(line.getText());
          if (line.getType() != PatchLine.Type.REMOVE) after.add(line.getText());
        }
        // A hunk must match exactly at its stated line here; the platform's applier also looks
        // nearby.
        if (at < 0 || at + before.size() > lines.size() || !lines.subList(at, at + before.size()).equals(before)) {
          if (at >= 0 && at + after.size() <= lines.size() && lines.subList(at, at + after.size()).equals(after)) return ApplyPatchStatus.ALREADY_APPLIED;
          return ApplyPatchStatus.FAILURE;
        }
        lines.subList(at, at + before.size()).clear();
        lines.addAll(at, after);
        shift += after.size() - before.size();
      }
      String result = String.join(lineSeparator, lines) + (endsWithNewline && !lines.isEmpty() ? lineSeparator : "");
      if (file.getParent() != null) Files.createDirectories(file.getParent());
      Files.writeString(file, result, StandardCharsets.UTF_8);
      return ApplyPatchStatus.SUCCESS;
    }
    catch (IOException e) {
      return ApplyPatchStatus.FAILURE;
    }
  }
}
