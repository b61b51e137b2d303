/*
 * Runs the move-class refactoring in three phases. findUsages gathers one declaration usage for
 * the class's scope holder, each reference found by a rename-style search, and text occurrences of
 * the old qualified name. performMainRefactoring then runs the first step of every
 * PhpMoveClassUsageInfo and queues NonCodeUsageInfo entries. Only after that first round is
 * complete does performPostRefactoring run the second step on each usage, optimize imports in the
 * files it returns, and notify the refactoring listener. The class being moved and the destination
 * namespace come from the shared settings object throughout.
 */
package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.command.undo.BasicUndoableAction;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.command.undo.UndoableAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.UndoRefactoringElementListener;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.refactoring.util.NonCodeUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;
import com.jetbrains.php.refactoring.rename.PhpRenameSearchParameters;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveClassProcessor extends PhpBaseRefactoringProcessor {
  private static final Logger LOG = Logger.getInstance(PhpMoveClassProcessor.class);
  private final PhpMoveClassSettings mySettings;
  /**
   * Together with the next flag, this is only passed on to findNonCodeUsages through
   * findClassUsages.
   */
  private final boolean mySearchInStringsAndComments;
  private final boolean mySearchForTextOccurrences;

  protected PhpMoveClassProcessor(@NotNull Project project,
                                  @NotNull PhpMoveClassSettings settings,
                                  final boolean searchInStringsAndComments,
                                  final boolean searchForTextOccurrences) {
    super(project);
    mySettings = settings;
    mySearchInStringsAndComments = searchInStringsAndComments;
    mySearchForTextOccurrences = searchForTextOccurrences;
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new UsageViewDescriptorAdapter() {
      @Override
      public PsiElement @NotNull [] getElements() {
        // The usage view lists just the class being moved as the processed element.
        PsiElement[] result = new PsiElement[]{mySettings.getClassForRefactoring()};
        return result;
      }

      @Override
      public String getProcessedElementsHeader() {
        return getRefactoringName();
      }

      @Override
      public String getCommentReferencesText(int usagesCount, int filesCount) {
        // The message is the same whatever the usage and file counts are.
        return PhpBundle.message("refactoring.move.class.in.non.code.message");
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    final PhpClass clazz = mySettings.getClassForRefactoring();
    // An invalid class yields no usages, so nothing is changed.
    if (!clazz.isValid()) {
      LOG.warn("Target class psi element is invalid");
      return UsageInfo.EMPTY_ARRAY;
    }

    List<UsageInfo> result = findClassUsages(clazz, mySettings, myRefactoringScope, mySearchInStringsAndComments, mySearchForTextOccurrences);
    UsageInfo[] usageInfos = result.toArray(UsageInfo.EMPTY_ARRAY);
    // Usages that coincide are merged here, so each location is handled only once in the later
    // rounds.
    return UsageViewUtil.removeDuplicatedUsages(usageInfos);
  }

  public static List<UsageInfo> findClassUsages(PhpClass clazz, PhpMoveClassSettings settings, @NotNull SearchScope scope,
                                                boolean searchInStringsAndComments, boolean searchForTextOccurrences) {
    List<UsageInfo> result = new ArrayList<UsageInfo>();
    // The scope holder is looked up once and shared by the declaration usage and every reference
    // usage.
    final PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(clazz);
    // The declaration usage is always the first entry, ahead of any reference or text usage.
    result.add(PhpMoveClassUsageInfoProvider.createDeclarationUsageInfo(scopeHolder, settings));

    PhpRenameSearchParameters parameters = new PhpRenameSearchParameters(clazz, scope);
    for (PsiReference reference : ReferencesSearch.search(parameters)) {
      final PhpMoveClassUsageInfo usageInfo =
        PhpMoveClassUsageInfoProvider.createReferenceUsageInfo(scopeHolder, settings, reference);
      // The provider may return null for a reference, and such references are skipped.
      if (usageInfo != null) {
        result.add(usageInfo);
      }
    }

    String fqn = clazz.getFQN();
    StringBuilder newFqnBuilder = new StringBuilder();
    // The new name has the form destination, backslash, short name. For example, destination
    // "App\Models" and class "User" give "App\Models\User", while an empty destination gives just
    // "User".
    if (StringUtil.isNotEmpty(settings.getDestinationNamespace())) {
      newFqnBuilder.append(settings.getDestinationNamespace()).append("\\");
    }
    newFqnBuilder.append(clazz.getName());
    List<UsageInfo> nonCodeUsages = new ArrayList<>();
    findNonCodeUsages(clazz, scope, PhpLangUtil.toName(fqn), newFqnBuilder.toString(), nonCodeUsages,
                      searchInStringsAndComments, searchForTextOccurrences);
    if (!nonCodeUsages.isEmpty()) {
      result.addAll(nonCodeUsages);
    }

    return result;
  }

  @Override
  protected void performMainRefactoring(UsageInfo[] usages) {

    // first round - rename all real usages; put insertions or deletions into queue if needed
    for (UsageInfo usage : usages) {
      // The first step runs for every code usage before any second step runs, because
      // performPostRefactoring is called afterwards.
      if (usage instanceof PhpMoveClassUsageInfo) {
        ((PhpMoveClassUsageInfo)usage).firstStepProcess(myProject, mySettings.getDestinationNamespace(), mySettings.getClassForRefactoring());
      }
      else if (usage instanceof NonCodeUsageInfo) {
        // Text usages are only collected here and are not processed in this round.
        myNonCodeUsageInfos.add((NonCodeUsageInfo)usage);
      }
    }
  }

  @Override
  protected void performPostRefactoring(UsageInfo[] usages) {
    Set<PsiFile> affectedFiles = new THashSet<>();
    // The old FQN and the listener are captured before the second round, so the undo action
    // receives the name the class had before the move.
    final String oldFQN = mySettings.getClassForRefactoring().getFQN();
    final RefactoringElementListener listener = getTransaction().getElementListener(mySettings.getClassForRefactoring());

    // second round, after files are moved perform the rest usage processors
    for (UsageInfo usage : usages) {
      if (usage instanceof PhpMoveClassUsageInfo) {
        try {
          // A null result adds nothing. Files returned more than once are kept once in the set, so
          // imports are optimized once per file.
          PsiFile file = ((PhpMoveClassUsageInfo)usage).secondStepProcess(myProject, mySettings.getDestinationNamespace(),
                                                                          mySettings.getClassForRefactoring());
          if (file != null) {
            affectedFiles.add(file);
          }
        }
        catch (IncorrectOperationException e) {
          // A failing usage shows an error, and the loop goes on with the remaining usages.
          CommonRefactoringUtil.showErrorMessage(getRefactoringName(), e.getMessage(), null, myProject);
        }
      }
    }
    optimizeImports(affectedFiles);

    // The listener is told about the move only after imports have been optimized.
    fireListener(listener, oldFQN);

    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringFinished(myProject, "move.class");
  }

  private void fireListener(@Nullable final RefactoringElementListener listener, @NotNull final String oldFQN) {
    // Without a listener, no move event is sent and no undo action is registered.
    if (listener != null) {
      listener.elementMoved(mySettings.getClassForRefactoring());
      // On undo, only an UndoRefactoringElementListener is told to revert, using the old FQN. Redo
      // does nothing.
      final UndoableAction undoAction = new BasicUndoableAction() {
        @Override
        public void undo() {
          if (listener instanceof UndoRefactoringElementListener) {
            ((UndoRefactoringElementListener)listener).undoElementMovedOrRenamed(mySettings.getClassForRefactoring(), oldFQN);
          }
        }

        @Override
        public void redo() {
        }
      };
      UndoManager.getInstance(myProject).undoableActionPerformed(undoAction);
    }
  }

  @Override
  @NotNull
  protected String getCommandName() {
    // The command shown for this refactoring uses the same localized name as the dialog title.
    return getRefactoringName();
  }

  @NlsContexts.DialogTitle
  public static String getRefactoringName() {
    return PhpBundle.message("refactoring.move.class.name");
  }
}
