/*
 * Moves an instance method to a target class by first making it static and then moving it as a
 * static member. `findUsages` gathers the method's usages. `preprocessUsages` records every file
 * the change touches, checks they are writable, and collects move conflicts to show.
 * `performMainRefactoring` then runs the make-static and move steps on the same usages and
 * optimizes imports. `myAffectedFiles` is filled in `preprocessUsages` and read in
 * `performMainRefactoring`, so the files must be gathered before the main step runs.
 */
package com.jetbrains.php.refactoring.move.member.instance.makeStaticThenMove;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;
import com.jetbrains.php.refactoring.makeStatic.PhpMakeStaticProcessor;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberConflicts;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;
import com.jetbrains.php.refactoring.move.member.instance.PhpMoveInstanceMethodProcessor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpMakeStaticThenMoveMethodProcessor extends PhpBaseRefactoringProcessor {
  @NotNull
  private final Method myMethod;
  @NotNull
  private final PhpClass myTargetClass;
  @NotNull
  private final Set<PsiFile> myAffectedFiles;


  public PhpMakeStaticThenMoveMethodProcessor(@NotNull Project project,
                                              @NotNull Method method,
                                              @NotNull PhpClass targetClass) {
    super(project);
    myMethod = method;
    myTargetClass = targetClass;
    this.myAffectedFiles = new HashSet<>();
  }

  @Override
  protected void performMainRefactoring(UsageInfo[] usages) {
    // Making the method static comes first with default settings, and the move then takes the
    // static method's class as its source.
    Method staticMethod = PhpMakeStaticProcessor.doMakeStaticWithDefaultSettings(myProject, myMethod, usages);
    PhpMoveMemberProcessor.performRefactoring(myProject, usages,
                                     Collections.singletonList(staticMethod),
                                     myTargetClass, staticMethod.getContainingClass());
    // Imports are optimized in the files gathered during preprocessing.
    optimizeImports(myAffectedFiles);
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return PhpMoveInstanceMethodProcessor.createMoveInstanceMethodUsageViewDescriptor(myMethod);
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    myAffectedFiles.addAll(ContainerUtil.map(refUsages.get(), UsageInfo::getFile));
    myAffectedFiles.add(myMethod.getContainingFile());
    myAffectedFiles.add(myTargetClass.getContainingFile());
    // If any affected file cannot be made writable, returning false stops the refactoring before
    // any conflict check or change.
    if (!CommonRefactoringUtil.checkReadOnlyStatusRecursively(myProject, myAffectedFiles, true)) {
      return false;
    }

    // Conflicts are checked on the original instance method, because the static version does not
    // exist until `performMainRefactoring` runs.
    PhpMoveMemberConflicts conflicts = new PhpMoveMemberConflicts(Collections.singleton(myMethod), myMethod.getContainingClass(),
                                                         myTargetClass);
    conflicts.checkAlreadyDefinedMembers(myTargetClass);
    conflicts.checkFinalMethods(myTargetClass);
    conflicts.checkUsagesForConflicts(refUsages.get());
    conflicts.checkInternalReferences(myMethod);
    // Whether the refactoring goes on depends on the result of showing the collected conflicts
    // against the found usages.
    return showConflicts(conflicts.getConflicts(), refUsages.get());
  }


  @Override
  protected UsageInfo @NotNull [] findUsages() {
    return PhpMoveMemberProcessor.findUsages(Collections.singleton(myMethod));
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpBundle.message("refactoring.move.instance.method");
  }
}
