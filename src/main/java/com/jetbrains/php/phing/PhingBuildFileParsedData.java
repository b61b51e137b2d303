/*
 * Lazily computes the targets of one build file through a PSI cached value. compute reads the
 * file's DOM project and resolves the default target. It then collects the root project plus each
 * directly imported project, because imports of imported files are not followed. It creates a
 * PhingBuildTarget for every target of those projects. All files it read become dependencies, so
 * the list is recomputed after any of them changes.
 */
package com.jetbrains.php.phing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiCachedValueImpl;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.util.xml.DomTarget;
import com.intellij.util.xml.GenericDomValue;
import com.jetbrains.php.phing.dom.PhingUtils;
import com.jetbrains.php.phing.dom.TargetResolver;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedImportTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The data model object, contains information about targets within the parsed build file.
 */
public class PhingBuildFileParsedData {
  private final PhingBuildFile myFile;
  private final CachedValue<List<PhingBuildTarget>> myTargets;

  public PhingBuildFileParsedData(PhingBuildFile file, Project project) {
    myFile = file;
    myTargets = new PsiCachedValueImpl<>(PsiManager.getInstance(project), new BuildFileCachedProvider());
  }

  public List<PhingBuildTarget> getTargets() {
    // Returns the cached list, recomputing it when a dependency has changed since the last
    // computation.
    return myTargets.getValue();
  }

  private class BuildFileCachedProvider implements CachedValueProvider<List<PhingBuildTarget>> {

    @Nullable
    @Override
    public Result<List<PhingBuildTarget>> compute() {
      Set<PsiFile> dependencies = new HashSet<>();

      PsiFile psiFile = PhingUtils.getPhingXmlFile(myFile.getFile(), myFile.getProject());
      dependencies.add(psiFile);
      PhingPredefinedProject domProject = PhingUtils.getPhingDomProject(psiFile);

      // When the file is not a Phing project, the result is an empty list. It depends on the PSI
      // file if there is one, else on the virtual file, so it is recomputed once the file changes.
      if (domProject == null) {
        return psiFile != null
               ? new Result<>(Collections.emptyList(), psiFile)
               : new Result<>(Collections.emptyList(), myFile.getFile());
      }

      List<PhingBuildTarget> result = new ArrayList<>();

      PhingPredefinedTarget defaultTarget = null;

      GenericDomValue<TargetResolver.Result> defaultTargetValue = domProject.findDefaultTarget();
      TargetResolver.Result targetResolverResult = defaultTargetValue.getValue();

      // If the default attribute does not resolve, defaultTarget stays null and no target is
      // marked default.
      if (targetResolverResult != null) {
        Pair<PhingPredefinedTarget, String> targetWithName = targetResolverResult.getResolvedTarget(domProject.findDefaultTarget().getRawText());
        defaultTarget = Pair.getFirst(targetWithName);
      }

      // A HashSet, so a project equal to one already collected is visited once. The order in which
      // targets are listed is therefore not fixed.
      Set<PhingPredefinedProject> projects = new HashSet<>();
      projects.add(domProject);

      for (PhingPredefinedImportTask importTask : domProject.findImportTasks()) {
        PsiFileSystemItem item = importTask.findFile().getValue();
        // Imports whose file does not resolve, or does not contain a Phing project, are skipped.
        if (item == null) continue;
        PsiFile containingFile = item.getContainingFile();
        PhingPredefinedProject project = PhingUtils.getPhingDomProject(containingFile);
        if (project == null) continue;
        projects.add(project);
        dependencies.add(containingFile);
      }

      for (PhingPredefinedProject project : projects) {
        for (PhingPredefinedTarget target : project.findTargets()) {
          DomTarget domTarget = PhingUtils.getDomTarget(target);
          // Prefers the offset of the target's DOM declaration for navigation, and falls back to
          // the start of its tag.
          final int textOffset;
          if (domTarget != null) {
            textOffset = domTarget.getTextOffset();
          }
          else {
            textOffset = target.getXmlTag().getTextOffset();
          }

          // A missing hidden attribute counts as not hidden.
          Boolean hidden = target.findHidden().getValue();

          // The target's own file is the imported file when it is defined there, while the context
          // is always this build file.
          result.add(new PhingBuildTarget(target.findName().getValue(), target.findDescription().getValue(),
                                          target.equals(defaultTarget),
                                          target.ensureTagExists().getContainingFile().getVirtualFile(),
                                          textOffset, myFile, hidden != null ? hidden.booleanValue() : false));
        }
      }

      return Result.create(result, dependencies);
    }
  }
}
