/*
 * Carries out a multi-class move: finds usages of every class, rewrites them in two phases, moves
 * the accompanying non-PHP files, deletes source directories left empty, then optimizes imports
 * and releases postponed formatting. Per-class settings (destination namespace and class for
 * refactoring) are looked up by FQN in myClassFqnToSettings in each phase. The first-step rewrite
 * runs on every usage in performMainRefactoring before any second step runs in
 * performPostRefactoring.
 */
package com.jetbrains.php.refactoring.move.dnd;

import com.intellij.ide.projectView.impl.ProjectRootsUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.move.MoveMultipleElementsViewDescriptor;
import com.intellij.refactoring.move.moveFilesOrDirectories.MoveFilesOrDirectoriesUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.refactoring.util.NonCodeUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.PhpFileCreator;
import com.jetbrains.php.refactoring.move.clazz.PhpMoveClassProcessor;
import com.jetbrains.php.refactoring.move.clazz.PhpMoveClassSettings;
import com.jetbrains.php.refactoring.move.clazz.PhpMoveClassUsageInfo;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpMoveClassesDragAndDropProcessor extends PhpBaseRefactoringProcessor {
  /**
   * Directories the classes were dragged from; after the move any that became empty are deleted.
   */
  private final Collection<PsiDirectory> mySourceDirs;
  private final Collection<PhpClass> myClassesToMove;
  /**
   * Keyed by class FQN, as returned by getFQN and getMovedClassFQN.
   */
  private final Map<String, PhpMoveClassSettings> myClassFqnToSettings;
  /**
   * Each non-PHP file mapped to its destination, given as a base directory plus a relative path.
   */
  private final Map<PsiFile, PhpFileCreationInfo> myNonPhpFilesToPathMappings;
  private final boolean mySearchInStringsAndComments;
  private final boolean mySearchForTextOccurrences;

  public PhpMoveClassesDragAndDropProcessor(@NotNull Project project,
                                            @NotNull Collection<PsiDirectory> sourceDirs,
                                            @NotNull Collection<PhpClass> classesToMove,
                                            @NotNull Map<String, PhpMoveClassSettings> classFqnToSettings,
                                            @NotNull Map<PsiFile, PhpFileCreationInfo> nonPhpFilesToMove,
                                            boolean searchInStringsAndComments,
                                            boolean searchForTextOccurrences) {
    super(project);
    mySourceDirs = sourceDirs;
    myNonPhpFilesToPathMappings = nonPhpFilesToMove;
    myClassesToMove = classesToMove;
    mySearchInStringsAndComments = searchInStringsAndComments;

    mySearchForTextOccurrences = searchForTextOccurrences;
    myClassFqnToSettings = classFqnToSettings;
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    // The usage view names only the destination namespace of the first settings entry, even when
    // classes go to different namespaces.
    String targetName = ContainerUtil.getFirstItem(myClassFqnToSettings.values()).getDestinationNamespace();
    return new MoveMultipleElementsViewDescriptor(myClassesToMove.toArray(PsiElement.EMPTY_ARRAY), targetName);
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    // Each class is searched with its own settings but the shared refactoring scope; usages found
    // by more than one search are merged at the end.
    List<UsageInfo> result = new ArrayList<>();
    for (var clazz : myClassesToMove) {
      var settings = myClassFqnToSettings.get(clazz.getFQN());
      result.addAll(PhpMoveClassProcessor.findClassUsages(clazz, settings, myRefactoringScope, mySearchInStringsAndComments, mySearchForTextOccurrences));
    }
    return UsageViewUtil.removeDuplicatedUsages(result.toArray(UsageInfo.EMPTY_ARRAY));
  }

  @Override
  protected void performMainRefactoring(UsageInfo[] usages) {
    // Class usages get their first rewrite step here; string and comment hits are kept in
    // myNonCodeUsageInfos, and any other usage type is ignored.
    for (UsageInfo usage : usages) {
      if (usage instanceof PhpMoveClassUsageInfo) {
        var settings = myClassFqnToSettings.get(((PhpMoveClassUsageInfo)usage).getMovedClassFQN());
        ((PhpMoveClassUsageInfo)usage).firstStepProcess(myProject, settings.getDestinationNamespace(), settings.getClassForRefactoring());
      }
      else if (usage instanceof NonCodeUsageInfo) {
        myNonCodeUsageInfos.add((NonCodeUsageInfo)usage);
      }
    }
  }

  @Override
  protected void performPostRefactoring(UsageInfo[] usages) {
    Set<PsiFile> affectedFiles = new THashSet<>();

    for (UsageInfo usage : usages) {
      if (usage instanceof PhpMoveClassUsageInfo) {
        // A failure on one usage is reported in a dialog and the loop goes on with the rest.
        try {
          var settings = myClassFqnToSettings.get(((PhpMoveClassUsageInfo)usage).getMovedClassFQN());
          var namespace = settings.getDestinationNamespace();
          PsiFile file = ((PhpMoveClassUsageInfo)usage).secondStepProcess(myProject, namespace, settings.getClassForRefactoring());
          if (file != null) {
            affectedFiles.add(file);
          }
        }
        catch (IncorrectOperationException e) {
          CommonRefactoringUtil.showErrorMessage(PhpBundle.message("refactoring.move.classes.dnd.name"), e.getMessage(), null, myProject);
        }
      }
    }

    // Non-PHP files are moved only after all class usages have been rewritten.
    for (var fileToPathMapping : myNonPhpFilesToPathMappings.entrySet()) {
      moveFile(fileToPathMapping.getKey(), fileToPathMapping.getValue());
    }

    // Runs after the moves, so directories emptied by them are also removed.
    removeEmptySourceDirs(mySourceDirs.toArray(PsiDirectory.EMPTY_ARRAY));

    // Imports are optimized before postponed formatting is released on the same files.
    optimizeImports(affectedFiles);
    doPostponedFormatting(affectedFiles);
  }

  public static void moveFile(PsiFile file, PhpFileCreationInfo fileConfiguration) {
    // The relative path is normalized to forward slashes and split, so "a\b" becomes ["a", "b"];
    // these directories are created under the base directory if needed, then the file is moved
    // into the last one.
    var path = StringUtil.split(FileUtil.toSystemIndependentName(fileConfiguration.getRelativePath()), "/");
    var parentDir = PhpFileCreator.createDirectory(path, fileConfiguration.getBaseDirectory());
    MoveFilesOrDirectoriesUtil.doMoveFile(file, parentDir);
  }

  /**
   * Children are handled before their parent, so a parent emptied by deleting its subdirectories
   * goes too. Example: with src/A/B empty and A holding only B, B is deleted first, then A.
   * Invalid directories, source roots and read-only directories are left alone.
   */
  private static void removeEmptySourceDirs(@NotNull PsiDirectory @NotNull [] sourceDirs) {
    for (var dir : sourceDirs) {
      if (dir.isValid()) {
        removeEmptySourceDirs(dir.getSubdirectories());

        if (!ProjectRootsUtil.isSourceRoot(dir) &&
            dir.getFiles().length == 0 &&
            dir.getSubdirectories().length == 0 &&
            dir.isWritable()) {
          dir.delete();
        }
      }
    }
  }

  @Override
  protected boolean forceOptimizeImports() {
    // Imports are always optimized after this refactoring.
    return true;
  }

  /**
   * Runs the pending postponed operations on each affected file's document and unblocks it; files
   * without a document are skipped.
   */
  private static void doPostponedFormatting(@NotNull Collection<@NotNull PsiFile> affectedFiles) {
    for (var file : affectedFiles) {
      var project = file.getProject();
      Document document = PsiDocumentManager.getInstance(project).getDocument(file);
      if (document != null) {
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);
      }
    }
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpBundle.message("refactoring.move.classes.dnd.name");
  }
}
