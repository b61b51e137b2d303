/*
 * Validates a target directory and file name for a new file and stores the result as three parts:
 * the deepest directory on the path that already exists, the relative subdirectory under it that
 * may not exist yet, and the file name. generateConfiguration does the checks in order: find the
 * existing directory, require it to be in project content, compute the relative part, then
 * validate every path segment and make sure no file is already there. Any failure throws
 * PhpFilePathValidationException with a bundle message. The getters join the parts with forward
 * slashes.
 */
package com.jetbrains.php.refactoring;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.refactoring.validation.PhpFilePathValidationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFileCreationInfo {
  private final PsiDirectory myBaseDirectory;
  @Nullable
  private final String myRelativeTargetDirectory;
  private final String myFileName;

  protected PhpFileCreationInfo(@NotNull PsiDirectory baseDirectory,
                                @Nullable String directory,
                                @NotNull String fileName) {
    myBaseDirectory = baseDirectory;
    myRelativeTargetDirectory = directory;
    myFileName = fileName;
  }

  @NotNull
  public PsiDirectory getBaseDirectory() {
    return myBaseDirectory;
  }

  @NotNull
  public String getRelativePath() {
    // For example, directory "a/b" and name "x.php" give "a/b/x.php", and an empty directory gives
    // just "x.php".
    return (StringUtil.isEmpty(myRelativeTargetDirectory) ? "" : myRelativeTargetDirectory + "/") + myFileName;
  }

  @NotNull
  public String getAbsolutePath() {
    // With base "/p" and relative directory "src", the result is "/p/src/x.php".
    final String basePath = myBaseDirectory.getVirtualFile().getPath();
    final String relativePath = StringUtil.isEmpty(myRelativeTargetDirectory) ? "" : "/" + myRelativeTargetDirectory;
    return basePath + relativePath + "/" + myFileName;
  }

  @NotNull
  public static PhpFileCreationInfo generateConfiguration(@NotNull Project project,
                                                          @NotNull String filePath,
                                                          @NotNull String fileName) throws PhpFilePathValidationException {

    // filePath is the target directory; the search walks up from it to the closest ancestor that
    // exists as a directory.
    PsiDirectory existingDir = extractDeepestExistingDirectory(project, filePath);
    if (existingDir == null) {
      throw new PhpFilePathValidationException(PhpBundle.message("refactoring.common.validation.target.directory.is.not.valid", filePath));
    }
    VirtualFile baseDir = existingDir.getVirtualFile();

    final boolean isInProject = ProjectRootManager.getInstance(project).getFileIndex().isInContent(baseDir);
    if (!isInProject) {
      throw new PhpFilePathValidationException(PhpBundle.message("refactoring.common.validation.target.directory.not.inside.project",
                                                                 baseDir.getPath()));
    }

    // Null here means FileUtil could not express filePath relative to the base directory.
    String relativeTargetDir = getRelativePath(baseDir, filePath);
    if (relativeTargetDir == null) {
      throw new PhpFilePathValidationException(PhpBundle.message("validation.file.not.valid.name", filePath));
    }

    final String message = isValidFilePath(existingDir, relativeTargetDir, fileName);
    if (StringUtil.isNotEmpty(message)) {
      throw new PhpFilePathValidationException(message);
    }

    return new PhpFileCreationInfo(existingDir, relativeTargetDir, fileName);
  }

  @Nullable
  private static String getRelativePath(@NotNull VirtualFile baseDir,
                                        @NotNull String filePath) {
    final String relativeDirPath = FileUtil.getRelativePath(baseDir.getPath(), filePath, '/');
    // FileUtil returns "." when filePath is the base directory itself, and this is stored as an
    // empty relative part.
    return StringUtil.equals(relativeDirPath, ".") ? "" : relativeDirPath;
  }

  @Nullable
  private static String isValidFilePath(@NotNull PsiDirectory baseDirectory,
                                        @NotNull String relativeDirPath,
                                        @NotNull String fileName) {

    final String dirPath = FileUtil.toSystemIndependentName(relativeDirPath);
    // An empty directory part leaves only the file name to check, and each segment must be a valid
    // file name on its own. The message shows relativeDirPath even when the file name is the
    // invalid part.
    final List<String> split = StringUtil.isEmpty(dirPath) ? new ArrayList<>() : StringUtil.split(dirPath, "/");
    split.add(fileName);
    for (String path: split) {
      if (!PathUtil.isValidFileName(path)) {
        return PhpBundle.message("validation.file.not.valid.name", relativeDirPath);
      }
    }

    VirtualFile baseDirectoryFile = baseDirectory.getVirtualFile();
    final String filePath = StringUtil.isEmpty(dirPath) ? fileName : dirPath + "/" + fileName;
    // An existing file at the target is an error, and the message shows the target directory in
    // system-dependent form.
    VirtualFile fileByRelativePath = baseDirectoryFile.findFileByRelativePath(filePath);
    if (fileByRelativePath != null) {
      StringBuilder directoryPath = new StringBuilder(baseDirectoryFile.getPath());
      if (!StringUtil.isEmpty(dirPath)) {
        directoryPath.append("/");
        directoryPath.append(dirPath);
      }
      return PhpBundle.message("validation.file.already.exists.in.dir", filePath, FileUtil.toSystemDependentName(directoryPath.toString()));
    }

    // Null means the path is valid; the caller treats a null or empty result as success.
    return null;
  }

  @Nullable
  private static PsiDirectory extractDeepestExistingDirectory(@NotNull Project project, @NotNull String path) {

    PsiManager manager = PsiManager.getInstance(project);
    String existingPath = path;
    PsiDirectory directory = null;
    // Unit test mode looks paths up in TempFileSystem instead of the local file system.
    final LocalFileSystem fileSystem = ApplicationManager.getApplication().isUnitTestMode()
                                       ? TempFileSystem.getInstance()
                                       : LocalFileSystem.getInstance();
    // The loop stops once a directory is found or the path runs out, and returns null if no
    // ancestor resolves to a directory.
    while (StringUtil.isNotEmpty(existingPath) && (directory == null) && existingPath.length() > 0) {
      final VirtualFile file = fileSystem.findFileByPath(existingPath);
      if (file != null) {
        directory = manager.findDirectory(file);
      }
      // an existing plain file is not a directory, so keep walking up
      if (directory == null) {
        existingPath = PathUtil.getParentPath(existingPath);
      }
    }
    return directory;
  }

  @Override
  public String toString() {
    return "PhpFileCreationInfo{" +
           "myBaseDirectory=" + myBaseDirectory.getVirtualFile().getPath() +
           ", myRelativeTargetDirectory='" + myRelativeTargetDirectory + '\'' +
           ", myFileName='" + myFileName + '\'' +
           '}';
  }
}
