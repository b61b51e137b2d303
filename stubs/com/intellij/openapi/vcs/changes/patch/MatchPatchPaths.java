// Stand-in for the IDE platform's MatchPatchPaths: matches file patches to the project's files (paths relative to the project folder).
package com.intellij.openapi.vcs.changes.patch;

import com.intellij.openapi.diff.impl.patch.FilePatch;
import com.intellij.openapi.diff.impl.patch.TextFilePatch;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class MatchPatchPaths {
  private final Project myProject;

  public MatchPatchPaths(Project project) {
    myProject = project;
  }

  public List<AbstractFilePatchInProgress<?>> execute(List<? extends FilePatch> patches, boolean useProjectRootAsPredefinedBase) {
    VirtualFile base = ProjectUtil.guessProjectDir(myProject);
    List<AbstractFilePatchInProgress<?>> result = new ArrayList<>();
    for (FilePatch patch : patches) {
      if (patch instanceof TextFilePatch textPatch) result.add(new TextFilePatchInProgress(textPatch, base));
    }
    return result;
  }
}
