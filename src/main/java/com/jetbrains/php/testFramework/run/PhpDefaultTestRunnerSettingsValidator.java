/*
 * Validates PHP test run settings (type, directory, file and method) and returns a localized error
 * message, or null when the value passes. Accepted file types and type names are fixed in the
 * constructor. Method lookup goes to the supplied PhpTestMethodFinder, and two flags allow an
 * empty directory and require the directory to lie under the working directory.
 */
package com.jetbrains.php.testFramework.run;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDefaultTestRunnerSettingsValidator implements PhpTestRunnerSettingsValidator {
  /**
   * The type names isTypeValid accepts; the four-argument constructor leaves this empty, so every
   * non-empty type is then rejected.
   */
  private final @NotNull List<String> myTypes;
  private final @NotNull List<FileType> myFileTypes;
  private final @NotNull PhpTestMethodFinder myMethodFinder;
  /**
   * Returned as-is by isEmptyDirectoryValid; the constructor always overwrites both defaults.
   */
  private boolean mySupportEmptyDir = false;
  private boolean myShouldBeRelative = false;

  public PhpDefaultTestRunnerSettingsValidator(@NotNull List<FileType> fileTypes, @NotNull PhpTestMethodFinder methodFinder, boolean supportEmptyDir, boolean shouldBeRelative) {
    this(fileTypes, Collections.emptyList(), methodFinder, supportEmptyDir, shouldBeRelative);
  }

  public PhpDefaultTestRunnerSettingsValidator(@NotNull List<FileType> fileTypes, @NotNull List<String> types, @NotNull PhpTestMethodFinder methodFinder, boolean supportEmptyDir, boolean shouldBeRelative) {
    myFileTypes = fileTypes;
    myTypes = types;
    myMethodFinder = methodFinder;
    mySupportEmptyDir = supportEmptyDir;
    myShouldBeRelative = shouldBeRelative;
  }

  @Override
  public boolean isEmptyDirectoryValid() {
    return mySupportEmptyDir;
  }

  @Override
  public @Nullable @NlsContexts.DialogMessage String isTypeValid(@Nullable String type) {
    // A null or empty type is reported as missing before membership is checked.
    if (StringUtil.isEmpty(type)) {
      return PhpBundle.message("php.test.framework.validation.run.configuration.no.type");
    }
    if (!myTypes.contains(type)) {
      return PhpBundle.message("php.test.framework.validation.run.configuration.unsupported.type", type);
    }
    return null;
  }

  @Override
  public @Nullable @NlsContexts.DialogMessage String isDirectoryValid(@Nullable VirtualFile directory, @NotNull VirtualFile workingDirectory) {
    if (directory == null) {
      return PhpBundle.message("validation.value.is.not.specified.or.invalid", "Directory");
    }
    // A directory is checked against the working directory only when the relative flag is set.
    // Passing false as the strict argument lets the working directory itself pass.
    if (myShouldBeRelative && !FileUtil.isAncestor(workingDirectory.getPath(), directory.getPath(), false)) {
      String path = FileUtil.toSystemDependentName(workingDirectory.getPath());
      return PhpBundle.message("php.test.framework.validation.run.configuration.working.directory", path);
    }
    return null;
  }

  @Override
  public @Nullable @NlsContexts.DialogMessage String isFileValid(@Nullable PsiFile file, @NotNull VirtualFile workingDirectory) {
    // A null file and a file of an unlisted type get the same "File" message.
    if (file == null || !myFileTypes.contains(file.getFileType())) {
      return PhpBundle.message("validation.value.is.not.specified.or.invalid", "File");
    }
    // Unlike directories, files must lie under the working directory whatever the relative flag
    // says.
    if (!FileUtil.isAncestor(workingDirectory.getPath(), file.getVirtualFile().getPath(), false)) {
      String path = FileUtil.toSystemDependentName(workingDirectory.getPath());
      return PhpBundle.message("php.test.framework.validation.run.configuration.file.working.directory", path);
    }
    return null;
  }

  @Override
  public @Nullable @NlsContexts.DialogMessage String isMethodValid(@Nullable PsiFile file, @Nullable String methodName) {
    // The file is checked first, so the finder below always gets a non-null file of an accepted
    // type and a non-empty method name.
    if (file == null || !myFileTypes.contains(file.getFileType())) {
      return PhpBundle.message("validation.value.is.not.specified.or.invalid", "File");
    }
    if (StringUtil.isEmpty(methodName)) {
      return PhpBundle.message("validation.value.is.not.specified.or.invalid", "Method");
    }
    if (!myMethodFinder.find(file, methodName)) {
      return PhpBundle.message("php.test.framework.validation.run.configuration.method", methodName, file.getName());
    }
    return null;
  }

  /**
   * Strategy that reports whether the named test method exists in the file.
   */
  public interface PhpTestMethodFinder {
    boolean find(@NotNull PsiFile file, @NotNull String methodName);
  }
}
