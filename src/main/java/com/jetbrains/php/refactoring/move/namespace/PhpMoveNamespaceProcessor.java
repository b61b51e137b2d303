/*
 * Runs the move-namespace refactoring for a set of PHP namespace declarations. The constructor
 * captures the target name, the path mapping and two search flags. `findUsages` hands these to
 * `PhpMoveNamespaceUsageSearcher` together with the inherited refactoring scope.
 * `performMainRefactoring` then applies each code usage and passes non-code usages to the base
 * class. Once every usage is handled, it finishes queued background tasks, optimizes imports in
 * every touched file and records a statistics event.
 */
package com.jetbrains.php.refactoring.move.namespace;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.refactoring.util.NonCodeUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveNamespaceProcessor extends PhpBaseRefactoringProcessor {
  private final String myNewNamespaceName;
  private final Collection<PhpNamespace> myNamespaces;
  private final Map<String, PhpFileCreationInfo> myOldPathToNew;
  private final boolean mySearchInStringsAndComments;
  private final boolean mySearchForTextOccurrences;

  /**
   * The collections and the map are stored by reference, so changes the caller makes to them later
   * are visible to `findUsages`.
   */
  protected PhpMoveNamespaceProcessor(@NotNull Project project,
                                      @NotNull Collection<PhpNamespace> namespace,
                                      @NotNull String newNamespaceName,
                                      @NotNull Map<String, PhpFileCreationInfo> oldRelativePathToNew,
                                      boolean searchInStringsAndComments,
                                      boolean searchForTextOccurrences) {
    super(project);
    myNamespaces = namespace;
    myNewNamespaceName = newNamespaceName;
    myOldPathToNew = oldRelativePathToNew;
    mySearchInStringsAndComments = searchInStringsAndComments;
    mySearchForTextOccurrences = searchForTextOccurrences;
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    // The descriptor lists no processed elements, and its texts are fixed bundle messages that
    // ignore the usage and file counts passed in.
    return new UsageViewDescriptor() {
      @Override
      public PsiElement @NotNull [] getElements() {
        return PsiElement.EMPTY_ARRAY;
      }

      @Override
      public String getProcessedElementsHeader() {
        return PhpBundle.message("refactoring.move.namespace.header.message");
      }

      @Override
      public @NotNull String getCodeReferencesText(int usagesCount, int filesCount) {
        return PhpBundle.message("refactoring.move.namespace.message");
      }

      @Nullable
      @Override
      public String getCommentReferencesText(int usagesCount, int filesCount) {
        return PhpBundle.message("refactoring.move.namespace.in.non.code.message");
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    // `myRefactoringScope` is inherited from the base processor, so the search covers whatever
    // scope the base class has set.
    return PhpMoveNamespaceUsageSearcher.getInstance(myProject).findUsages(myNamespaces,
                                                                           myRefactoringScope,
                                                                           myNewNamespaceName,
                                                                           myOldPathToNew,
                                                                           mySearchInStringsAndComments,
                                                                           mySearchForTextOccurrences);
  }

  @Override
  protected void performMainRefactoring(UsageInfo[] usages) {
    // Smart pointers keep track of each file across the PSI edits made by later usages, and the
    // set stores a file with several usages only once.
    Set<SmartPsiElementPointer<PsiFile>> affectedFiles = new THashSet<>();
    for (UsageInfo usage : usages) {
      if (usage instanceof PhpMoveNamespaceUsage) {
        ((PhpMoveNamespaceUsage)usage).performRefactoring();
        // The file is read after the usage has been applied, so it reflects the edited PSI.
        PsiFile file = usage.getFile();
        // Invalid files are skipped because a pointer to them could not give a usable element for
        // import optimization.
        if (file != null && file.isValid()) {
          affectedFiles.add(SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(file));
        }
      }
      else if (usage instanceof NonCodeUsageInfo) {
        // Non-code usages are not edited here; they are added to the base class list for it to
        // handle.
        myNonCodeUsageInfos.add((NonCodeUsageInfo)usage);
      }
    }
    // Finishing the just-submitted dumb-mode tasks first makes import optimization run after any
    // work queued by the edits above.
    DumbService.getInstance(myProject).completeJustSubmittedTasks();
    // `mapNotNull` drops pointers whose file no longer resolves, so only live files get their
    // imports optimized.
    optimizeImports(ContainerUtil.mapNotNull(affectedFiles, smartPsiElementPointer -> smartPsiElementPointer.getElement()));
    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringFinished(myProject, "move.namespace");
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpMoveNamespaceDelegate.getRefactoringNameText();
  }
}
