/*
 * Quick fix that offers to split a flagged class. It clusters the class's members, preselects the
 * best cluster and opens the extract-members dialog with that choice. The class is held through a
 * smart pointer, so the fix can still find it after the PSI changes between registration and
 * application.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.clazz;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.application.ActionsKt;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass.ClassClusteringProvider;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.extractClass.PhpExtractClassHandler;
import com.jetbrains.php.refactoring.extractClass.PhpExtractMembersToClassDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpExtractClassQuickFix extends PhpQuickFixBase {
  /**
   * The pointer's getElement yields null once the class can no longer be restored, which
   * doExtractClass handles.
   */
  private final SmartPsiElementPointer<PhpClass> myClassPointer;

  public PhpExtractClassQuickFix(PhpClass clazz) {
    myClassPointer = SmartPointerManager.getInstance(clazz.getProject()).createSmartPsiElementPointer(clazz);
  }

  @Override
  public @IntentionFamilyName @NotNull String getFamilyName() {
    return PhpArchitectureBundle.message("quickfix.php.extract.class");
  }

  /**
   * Returning false keeps applyFix out of a write action, leaving room for the progress task and
   * the modal dialog below.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PhpClass clazz = myClassPointer.getElement();
    doExtractClass(project, clazz);
  }

  public static void doExtractClass(@NotNull Project project, PhpClass clazz) {
    // A null class comes from a pointer that could no longer be restored, and the fix then does
    // nothing.
    if (clazz == null) return;
    List<PhpClassMember> members = ClassClusteringProvider.filterClassMembers(PhpExtractClassHandler.getClassMembers(clazz));
    // Filled inside the progress task. The task runs synchronously, so the set is settled before
    // the dialog is built. The true argument makes the task cancellable, and the dialog opens
    // regardless with whatever was selected.
    Set<PhpClassMember> selectedMembers = new HashSet<>();
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      () -> {
        // Clustering reads PSI from the progress thread, so it runs inside a read action.
        ActionsKt.runReadAction(() -> selectedMembers.addAll(ClassClusteringProvider.doClusteringAndGetTheBestCluster(members)));
      },
      PhpArchitectureBundle.message("progress.title.finding.the.best.candidate"), true, project);
    // The dialog gets the full, unfiltered member list. The clustered members only mark which
    // entries start selected.
    PhpExtractMembersToClassDialog dialog =
      new PhpExtractMembersToClassDialog(PhpExtractClassHandler.createClassMembersInfo(PhpExtractClassHandler.getClassMembers(clazz),
                                                                                       selectedMembers), false);
    dialog.show();
  }
}
