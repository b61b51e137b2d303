/*
 * Moves a PHP file into the directory its namespace maps to. The target path is computed once in
 * the constructor, relative to the parent of the file's source root, from the PSR-based directory
 * suggestions; isAvailable runs the same computation so callers can check before constructing.
 * applyFix makes that path relative to the source root, creates missing directories, refuses when
 * a same-named file is already there, and moves the file. Each failure is reported through
 * showErrorMessage and the method returns.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.move.moveFilesOrDirectories.MoveFilesOrDirectoriesUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.roots.PhpDirectoryByPsrProvider;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves the file into the directory that corresponds to the namespace (PSR directory structure).
 */
public class PhpMoveClassToCorrespondingDirectoryQuickFix extends PhpQuickFixBase {
  /**
   * Relative to the parent of the source root, so it begins with the root's own name, for example
   * "src/App/Models"; it also appears in the fix name.
   */
  @NotNull
  private final String myNewRelativePath;

  /**
   * requireNonNull throws when no suggestion lies under the root's parent, so isAvailable should
   * be checked first.
   */
  public PhpMoveClassToCorrespondingDirectoryQuickFix(@NotNull PsiFile file, @NotNull String newNamespace) {
    myNewRelativePath = Objects.requireNonNull(getNewRelativePath(file, newNamespace));
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.move.class.to.corresponding.directory", myNewRelativePath);
  }

  public static boolean isAvailable(@NotNull PsiFile file, @NotNull String newNamespace) {
    return StringUtil.isNotEmpty(getNewRelativePath(file, newNamespace));
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiFile file = descriptor.getPsiElement().getContainingFile();
    if (file == null) return;
    // The source root is looked up again at apply time; a file outside any source root makes the
    // fix do nothing.
    VirtualFile srcDir = ProjectRootManager.getInstance(project).getFileIndex().getSourceRootForFile(file.getVirtualFile());
    if (srcDir == null) return;

    // Strips the root's name from the front: a root named src and a stored path "src/App/Models"
    // give "App/Models". A null result becomes an empty string, which createDirectoryIfMissing
    // treats as the root itself.
    final String destinationPath = StringUtil.notNullize(FileUtilRt.getRelativePath(srcDir.getName(), myNewRelativePath, '/'));

    PsiDirectory destination = createDirectoryIfMissing(project, srcDir, destinationPath);
    if (destination == null) {
      showErrorMessage(project, PhpBundle.message("quickfix.move.class.to.corresponding.directory.error.unable.create.directories", myNewRelativePath), file);
      return;
    }
    // Checked before moving so an existing file of the same name is never clashed with; the
    // message shows the path under the source root.
    if (destination.findFile(file.getName()) != null) {
      final String filePath = destinationPath + "/" + file.getName();
      showErrorMessage(project, PhpBundle.message("quickfix.move.class.to.corresponding.directory.error.file.exists", filePath), file);
      return;
    }

    try {
      // Only IncorrectOperationException is turned into an error message; other exceptions
      // propagate.
      MoveFilesOrDirectoriesUtil.doMoveFile(file, destination);
    }
    catch (IncorrectOperationException e1) {
      showErrorMessage(project, PhpBundle.message("quickfix.move.class.to.corresponding.directory.error.unable.move.file", myNewRelativePath), file);
    }
  }

  /**
   * Builds the parent path with one trailing slash, so "/work/proj" becomes "/work/proj/" while a
   * filesystem root stays "/". Suggestions are normalised to forward slashes, the first one under
   * that prefix wins and the prefix is cut off, so "/work/proj/src/App" yields "src/App". Returns
   * null when there is no source root, no parent, or no match.
   */
  @Nullable
  private static String getNewRelativePath(@NotNull PsiFile file, @NotNull String newNamespace) {
    Project project = file.getProject();
    VirtualFile srcDir = ProjectRootManager.getInstance(project).getFileIndex().getSourceRootForFile(file.getVirtualFile());

    final String parentPath = Optional.ofNullable(srcDir)
      .flatMap(dir -> Optional.ofNullable(dir.getParent()))
      .flatMap(dir -> Optional.ofNullable(dir.getCanonicalPath()))
      .map(path -> path.equals("/") ? path : path + "/")
      .orElse(null);

    // Without a parent path no suggestion can be matched, which makes the fix unavailable.
    if (StringUtil.isEmpty(parentPath)) return null;

    return PhpDirectoryByPsrProvider.getSourceRootProvide()
      .suggestDirectories(project, srcDir, newNamespace).stream()
      .map(path -> PathUtil.toSystemIndependentName(path))
      .filter(path -> path.startsWith(parentPath))
      .map(path -> path.substring(parentPath.length()))
      .findFirst()
      .orElse(null);
  }

  @Nullable
  private static PsiDirectory createDirectoryIfMissing(@NotNull Project project,
                                                       @NotNull VirtualFile parentDir,
                                                       @NotNull String relativePath) {
    // An empty or "." path names the source root itself, which already exists, so nothing is
    // created.
    if (!relativePath.isEmpty() && !".".equals(relativePath)) {
      final VirtualFile virtualFile;
      try {
        virtualFile = VfsUtil.createDirectoryIfMissing(parentDir, relativePath);
      }
      catch (IOException e) {
        return null;
      }
      // tryCast yields null when the item is not a directory, and applyFix reports that as a
      // creation failure.
      return ObjectUtils.tryCast(PsiUtilCore.findFileSystemItem(project, virtualFile), PsiDirectory.class);
    }
    return ObjectUtils.tryCast(PsiUtilCore.findFileSystemItem(project, parentDir), PsiDirectory.class);
  }
}
