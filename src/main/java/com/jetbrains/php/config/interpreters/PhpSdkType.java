/*
 * Registers the PHP interpreter as an SDK type. It finds local PHP executables to suggest as
 * homes, checks a home by resolving its binary, and reads and writes the PHP-specific additional
 * data. Discovery scans each PATH directory and, on macOS, the folders under /usr/local/Cellar,
 * and gathers the results into one set sorted by path without regard to case. The generic create
 * dialog only shows a warning, and the generic additional-data loader returns null. PHP data is
 * instead read through loadPhpAdditionalData, which picks a remote or a local loader from the
 * interpreter's home path.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.AdditionalDataConfigurable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModel;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.remote.RemoteSdkCredentialsHolder;
import com.intellij.util.Consumer;
import com.intellij.util.io.URLUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.remote.PhpUnknownRemoteSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import icons.PhpIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpSdkType extends SdkType {
  private static final Logger LOG = Logger.getInstance(PhpSdkType.class);

  /**
   * Returns the registered instance through SdkType.findInstance; the constructor is private, so
   * callers get the type here.
   */
  public static PhpSdkType getInstance() {
    return SdkType.findInstance(PhpSdkType.class);
  }

  private PhpSdkType() {
    // The type name and getPresentableName both come from the same bundle message, so the two
    // always match.
    super(getPhpInterpreter());
  }

  @Nullable
  public String suggestHomePath() {
    // No single default home is offered; the candidate homes come from suggestHomePaths.
    return null;
  }

  public Icon getIcon() {
    return PhpIcons.LocalPHP_interpreter;
  }

  @NotNull
  public Collection<String> suggestHomePaths() {
    // The list keeps the set's case-insensitive path order, and each entry is the file's
    // presentable local path.
    Set<VirtualFile> binaries = findInstalledPhpBinaries();

    if (binaries.isEmpty()) {
      return Collections.emptyList();
    }

    List<String> suggestions = new ArrayList<>();
    for (VirtualFile binary : binaries) {
      suggestions.add(binary.getPresentableUrl());
    }

    return suggestions;
  }

  @NotNull
  public static Set<VirtualFile> findInstalledPhpBinaries() {
    // Keys on the path with case ignored, so "/usr/bin/php" and "/USR/BIN/php" count as one entry.
    // The set also receives the Cellar matches found below.
    Set<VirtualFile> phpBinaries = new TreeSet<>(Comparator.comparing(VirtualFile::getPath, String.CASE_INSENSITIVE_ORDER));
    for (String path : StringUtil.split(System.getenv("PATH"), File.pathSeparator)) {
      // PATH entries that don't resolve to a local file are skipped. findChild looks only directly
      // inside each entry and does not search deeper.
      VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(path);
      if (virtualFile != null) {
        VirtualFile phpBinary = virtualFile.findChild(PhpProjectConfigurationFacade.PHP_EXECUTABLE);
        if (phpBinary != null) {
          phpBinaries.add(phpBinary);
        }
      }
    }

    if (SystemInfo.isMac) {
      VirtualFile cellar = LocalFileSystem.getInstance().findFileByPath("/usr/local/Cellar/");
      if (cellar != null && cellar.isDirectory()) {
        VirtualFile[] apps = cellar.getChildren();
        if (apps != null) {
          // Walks Cellar/<name starting with "php">/<version dir>/bin/<executable>, for example
          // Cellar/phpX/1.0/bin/php. A missing or non-directory level drops that branch. The
          // toCollection supplier returns the existing set, so these matches merge with the PATH
          // results and duplicates are removed.
          Arrays.stream(apps)
            .filter(app -> app.getName().startsWith("php"))
            .filter(VirtualFile::isDirectory)
            .map(VirtualFile::getChildren)
            .filter(Objects::nonNull)
            .flatMap(Arrays::stream)
            .filter(VirtualFile::isDirectory)
            .map(version -> version.findChild("bin"))
            .filter(Objects::nonNull)
            .filter(VirtualFile::isDirectory)
            .map(version -> version.findChild(PhpProjectConfigurationFacade.PHP_EXECUTABLE))
            .filter(Objects::nonNull)
            .collect(Collectors.toCollection(() -> phpBinaries));
        }
      }
    }

    return phpBinaries;
  }

  @Override
  public boolean isValidSdkHome(@NotNull String path) {
    // A home is valid exactly when findPhpBinary resolves a binary without throwing.
    return getPhpBinary(path) != null;
  }

  @Nullable
  public static VirtualFile getPhpBinary(@Nullable String phpHome) {
    VirtualFile phpBinary = null;
    try {
      phpBinary = PhpCommandSettingsBuilder.findPhpBinary(phpHome);
    } catch (ExecutionException e) {
      // An ExecutionException counts as "no binary": it is logged only at debug level and null is
      // returned, so a failed check never reaches the user as an error.
      LOG.debug(e.getMessage());
    }
    return phpBinary;
  }

  @NotNull
  public String suggestSdkName(@Nullable String currentSdkName, @NotNull String sdkHome) {
    // Keeps the existing name; otherwise the name is the fixed "php", whatever sdkHome is.
    return currentSdkName != null ? currentSdkName : "php";
  }

  public boolean supportsCustomCreateUI() {
    return true;
  }

  public void showCustomCreateUI(@NotNull SdkModel sdkModel, @NotNull JComponent parentComponent,
                                 @Nullable Sdk selectedSdk, @NotNull Consumer<? super Sdk> sdkCreatedCallback) {
    // No SDK is created here and sdkCreatedCallback is never called. The user only sees a warning
    // that points to project settings.
    Messages.showWarningDialog(parentComponent, PhpBundle.message("PhpInterpreter.configuration.in.project.settings.message"),
                               PhpBundle.message("PhpInterpreter.configuration.in.project.settings.title"));
  }

  @Nullable
  public AdditionalDataConfigurable createAdditionalDataConfigurable(@NotNull SdkModel sdkModel, @NotNull SdkModificator sdkModificator) {
    return null;
  }

  public void saveAdditionalData(@NotNull SdkAdditionalData additionalData, @NotNull Element additional) {
    // Additional data of any other type is not written at all.
    if (additionalData instanceof PhpSdkAdditionalData) {
      ((PhpSdkAdditionalData)additionalData).save(additional);
    }
  }

  @Nullable
  public SdkAdditionalData loadAdditionalData(@NotNull Sdk currentSdk, @NotNull Element additional) {
    // Always null. PHP data is loaded through loadPhpAdditionalData, which also needs the
    // interpreter and the project.
    return null;
  }

  @NotNull
  public PhpSdkAdditionalData loadPhpAdditionalData(@NotNull PhpInterpreter interpreter, @NotNull Element additional,
                                                    @Nullable Project project) {
    // A remote home goes to the remote manager if one is available, and otherwise to the
    // unknown-remote loader. A local home is read by PhpSdkAdditionalData.load.
    if (isRemoteInterpreterPath(interpreter.getHomePath())) {
      PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
      if (remoteInterpreterManager != null) {
        return remoteInterpreterManager.loadRemote(project, additional, interpreter);
      }
      else {
        return PhpUnknownRemoteSdkAdditionalData.loadRemote(additional);
      }
    }
    return PhpSdkAdditionalData.load(additional);
  }

  private static boolean isRemoteInterpreterPath(@Nullable String path) {
    if (RemoteSdkCredentialsHolder.isRemoteSdk(path)) {
      return true;
    }

    if (StringUtil.isNotEmpty(path) && URLUtil.containsScheme(path)) {
      String protocol = VirtualFileManager.extractProtocol(path);
      return !"file".equals(protocol);
    }

    return false;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return getPhpInterpreter();
  }

  @Nls
  private static String getPhpInterpreter() {
    return PhpBundle.message("PhpInterpreter.php.sdk.type");
  }
}
