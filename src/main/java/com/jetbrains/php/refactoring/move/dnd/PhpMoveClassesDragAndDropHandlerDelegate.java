/*
 * Decides whether PHP files or directories dropped onto a project directory should be moved as
 * classes, and if so opens the class-move dialog. canMove checks each dragged element in turn. It
 * must be a file-system item in project content, not a source root, not an empty directory and not
 * under a "vendor" directory. It must also be, or contain, a PHP file declaring exactly one class
 * that matches the file name and, if namespaced, a PSR namespace for its directory. doMove rejects
 * duplicate names, picks the first namespace suggested for the target directory and shows
 * PhpMoveClassesDragAndDropDialog.
 */
package com.jetbrains.php.refactoring.move.dnd;

import com.intellij.ide.projectView.impl.ProjectRootsUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.refactoring.move.PhpMoveDelegateBase;
import com.jetbrains.php.refactoring.move.namespace.PhpMoveNamespaceDialog;
import com.jetbrains.php.roots.PhpNamespaceByPsrProvider;
import com.jetbrains.php.roots.PhpNamespaceCompositeProvider;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public class PhpMoveClassesDragAndDropHandlerDelegate extends PhpMoveDelegateBase {
  @Override
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) {
    // The registry flag defaults to true, so the feature is on unless the key is switched off.
    if (!Registry.is("php.enable.move.classes.dnd", true)) return false;
    if (!isValidTarget(targetContainer, elements)) return false;

    // The loop returns false on the first failing element, so one unsuitable element cancels the
    // whole drag.
    for (PsiElement element : elements) {
      if (!(element instanceof PsiFileSystemItem)) return false;
      // Source roots and directories with no children are rejected outright.
      if (element instanceof PsiDirectory && ProjectRootsUtil.isSourceRoot((PsiDirectory)element)) return false;
      if (element instanceof PsiDirectory && element.getChildren().length == 0) return false;

      VirtualFile vFile = ((PsiFileSystemItem)element).getVirtualFile();
      if (!ProjectRootManager.getInstance(element.getProject()).getFileIndex().isInContent(vFile)) {
        return false;
      }

      // Any ancestor directory named "vendor" disqualifies the element.
      if (VfsUtilCore.findContainingDirectory(vFile, "vendor") != null) return false;
      // For a directory, one qualifying file anywhere beneath it is enough; other files in it do
      // not block the move.
      if (!hasSingleClassPhpFiles(element)) return false;
    }
    // The base class still has the final say once every element has passed.
    return super.canMove(elements, targetContainer, reference);
  }

  @VisibleForTesting
  static boolean hasSingleClassPhpFiles(PsiElement element) {
    // Breadth-first walk; the visited set keeps a subdirectory from being queued twice, and the
    // search stops at the first valid file.
    if (element instanceof PsiDirectory) {
      // breadth-first search for at least one single-class PHP file
      Queue<PsiDirectory> queue = new ArrayDeque<>();
      Set<PsiDirectory> visited = new HashSet<>();
      queue.offer((PsiDirectory)element);
      while (!queue.isEmpty()) {
        var dir = queue.poll();
        for (var child : dir.getChildren()) {
          if (child instanceof PsiFile && isValidSingleClassFile(child)) {
            return true;
          }
          if (child instanceof PsiDirectory && visited.add((PsiDirectory)child)) {
            queue.offer((PsiDirectory)child);
          }
        }
      }
      return false;
    }
    // A non-directory element is checked directly, so a non-PHP file fails here.
    return isValidSingleClassFile(element);
  }

  @Override
  public boolean isValidTarget(@Nullable PsiElement targetElement, PsiElement[] sources) {
    // A directory target only has to lie in project content; any other target is judged by the
    // base class.
    if (targetElement instanceof PsiDirectory) {
      return ProjectRootManager.getInstance(targetElement.getProject()).getFileIndex().isInContent(((PsiDirectory)targetElement).getVirtualFile());
    }
    return super.isValidTarget(targetElement, sources);
  }

  /**
   * Among top-level definitions it allows at most one namespace, exactly one class, and otherwise
   * only use statements. Example: a namespace, two use imports and a class give 4 definitions
   * against 1+1+2, so the file passes; adding a top-level function makes 5 > 4 and it is rejected.
   */
  private static boolean isValidSingleClassFile(@Nullable PsiElement element) {
    var file = ObjectUtils.tryCast(element, PhpFile.class);
    if (file == null) return false;
    Collection<PhpNamedElement> fileDefs = file.getTopLevelDefs().values();

    var namespaces = ContainerUtil.filter(fileDefs, PhpNamespace.INSTANCEOF);
    if (namespaces.size() > 1) return false;

    var classes = ContainerUtil.filter(fileDefs, PhpClass.INSTANCEOF);
    if (classes.size() != 1) return false;

    var use = ContainerUtil.filter(fileDefs, PhpUse.INSTANCEOF);
    if (fileDefs.size() > (classes.size() + namespaces.size() + use.size())) return false;

    return isValidPsrNamespace(file, ContainerUtil.getOnlyItem(namespaces), ContainerUtil.getOnlyItem(classes));
  }

  /**
   * The file name without extension must equal the class name, e.g. Foo.php holding class Foo. A
   * class with no namespace needs nothing more; otherwise its presentable FQN must be one of the
   * PSR namespaces suggested for the file's directory.
   */
  private static boolean isValidPsrNamespace(PhpFile file, @Nullable PhpNamedElement namespace, @NotNull PhpNamedElement clazz) {
    String fileName = FileUtilRt.getNameWithoutExtension(file.getName());
    if (!PhpLangUtil.equals(fileName, clazz.getNameCS())) return false;

    if (namespace == null) return true;

    var psrBasedNamespaces = PhpNamespaceByPsrProvider.INSTANCE.suggestNamespaces(file.getContainingDirectory());
    return psrBasedNamespaces.contains(PhpLangUtil.toPresentableFQN(namespace.getFQN()));
  }

  @NotNull
  static Collection<PhpClass> extractClasses(@Nullable PsiElement element, List<PsiFile> nonPhpFiles) {
    // Recurses into every child and collects into a set, so a directory tree yields each class
    // once.
    if (element instanceof PsiDirectory) {
      return Arrays.stream(element.getChildren())
        .flatMap(fileOrDir -> extractClasses(fileOrDir, nonPhpFiles).stream())
        .collect(Collectors.toSet());
    }
    // Non-PHP files, including those found while recursing through directories, are appended to
    // the caller's list and contribute no class.
    if (!(element instanceof PhpFile)) {
      if (element instanceof PsiFile) {
        nonPhpFiles.add((PsiFile)element);
      }
      return Collections.emptyList();
    }
    // Takes the first top-level class found in the PHP file.
    return Collections.singletonList(ObjectUtils.tryCast(ContainerUtil.find(((PhpFile)element).getTopLevelDefs().values(), PhpClass.INSTANCEOF), PhpClass.class));
  }

  @Override
  public String getRefactoringName() {
    return PhpBundle.message("refactoring.move.classes.dnd.name");
  }

  @Override
  public boolean tryToMove(PsiElement element, Project project, DataContext dataContext, @Nullable PsiReference reference, Editor editor) {
    return super.tryToMove(element, project, dataContext, reference, editor);
  }

  @Override
  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
    // Drops onto anything but a directory do nothing.
    if (!(targetContainer instanceof PsiDirectory targetDir)) return;
    var elementsToMove = StreamEx.of(elements).select(PsiFileSystemItem.class).toList();
    // canMove has already required every element to be a file-system item, so the filter should
    // drop none.
    assert elements.length == elementsToMove.size();

    // Names are compared case-insensitively, so dragging Foo.php and foo.php together shows an
    // error and stops before any dialog.
    var resultNames = CollectionFactory.<String>createCaseInsensitiveStringSet();
    for (var element : elementsToMove) {
      if (!resultNames.add(element.getName())) {
        var message = RefactoringBundle.getCannotRefactorMessage(PhpBundle.message("refactoring.move.classes.dnd.files.with.the.same.name.error"));
        CommonRefactoringUtil.showErrorMessage(RefactoringBundle.message("move.title"), message, null, project);
        return;
      }
    }

    // With no namespace suggested for the target directory the move ends silently; otherwise the
    // first suggestion is the dialog's default.
    var suggestedNamespaces = PhpNamespaceCompositeProvider.INSTANCE.suggestNamespaces(targetDir);
    if (suggestedNamespaces.isEmpty()) return;
    var suggestedNamespace = ContainerUtil.getFirstItem(suggestedNamespaces);
    if (suggestedNamespace == null) return;

    new PhpMoveClassesDragAndDropDialog(project, elementsToMove, suggestedNamespace, targetDir.getVirtualFile()).show();
  }

  @Nullable
  static String getRelativePath(PsiFileSystemItem element, PhpClass aClass) {
    // Computes the path from the dragged element's parent directory to the directory holding the
    // class's file; the result may be null.
    var file = aClass.getContainingFile().getVirtualFile();
    return PhpMoveNamespaceDialog.getRelativePath(element.getVirtualFile().getParent(), file.getParent().getPath());
  }
}
