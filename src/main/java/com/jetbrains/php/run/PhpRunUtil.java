/*
 * Static helpers that run configurations use to validate their settings and to resolve paths
 * against the local file system. The server and command-line checks throw
 * RuntimeConfigurationError, sometimes with a quick fix that opens the matching settings page, so
 * the configuration editor can show the problem and offer a way to repair it. Most path lookups
 * come in pairs: one overload takes a syncDiscovery flag that refreshes the file system from disk
 * before resolving, and a shorter one passes false and sees only files already known. The boolean
 * validators are thin wrappers over those lookups.
 */
package com.jetbrains.php.run;

import com.intellij.execution.configurations.LocatableConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurable;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.config.servers.PhpServersConfigurable;
import com.jetbrains.php.lang.PhpLanguage;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpRunUtil {

    private static final Logger LOG = Logger.getInstance(PhpRunUtil.class);

    private PhpRunUtil() {
    }

    /**
     * A configuration counts as generated while its current name still equals the name it would
     * suggest, so a rename by the user makes this false; two null names also compare equal.
     */
    public static boolean isGeneratedName(@NotNull LocatableConfiguration configuration) {
        return Objects.equals(configuration.getName(), configuration.suggestedName());
    }

    /**
     * The checks run in a fixed order: no name selected, then a name with no matching server, then
     * the server's own checkConfiguration, whose exception is passed on unchanged.
     */
    public static @NotNull PhpServer checkServerConfigurationByServerName(
        @NotNull Project project,
        @Nullable String serverName
    ) throws RuntimeConfigurationException {
        if (serverName == null) {
            throw new RuntimeConfigurationError(PhpBundle.message("RunConfigurationEditor.error.server.is.not.selected"));
        }
        PhpServer server = PhpProjectConfigurationFacade.getInstance(project).findServer(serverName);
        if (server == null) {
            // The quick fix opens the servers settings page so the user can add the missing server
            // or pick another one.
            Runnable quickfix = () -> ShowSettingsUtil
                .getInstance().editConfigurable(project, new PhpServersConfigurable(project));
            throw new RuntimeConfigurationError(
                PhpBundle.message("RunConfigurationEditor.error.server.is.not.exist", serverName), quickfix
            );
        }
        server.checkConfiguration(project);
        return server;
    }

    public static void checkCommandLineSettings(
        @NotNull Project project,
        @NotNull PhpCommandLineSettings commandLineSettings
    ) throws RuntimeConfigurationError {
        checkCommandLineSettings(project, commandLineSettings, null);
    }

    /**
     * An empty working directory is accepted, so only a non-empty path that does not resolve to an
     * existing directory fails; interpreter validation runs only after that check passes.
     */
    public static void checkCommandLineSettings(
        @NotNull Project project,
        @NotNull PhpCommandLineSettings commandLineSettings,
        @Nullable String interpreter
    ) throws RuntimeConfigurationError {

        String workingDirectory = commandLineSettings.getWorkingDirectory();
        if (StringUtil.isNotEmpty(workingDirectory) && !isValidDirectoryPath(workingDirectory)) {
            throw new RuntimeConfigurationError(PhpBundle.message("working.directory.invalid", workingDirectory));
        }

        final String error = PhpCommandSettingsBuilder.validate(project, interpreter);
        // A non-empty message from the validator is logged at debug level and extended with a hint
        // to press the fix, which opens the PHP project configuration.
        if (StringUtil.isNotEmpty(error)) {
            LOG.debug(error);
            String message = error + ' ' + PhpBundle.message("validation.press.fix.to.edit.project.configuration");
            throw new RuntimeConfigurationError(message, PhpProjectConfigurable.createFix(project));
        }
    }

    public static void attachProcessOutputDebugDumper(@NotNull ProcessHandler processHandler) {
        // The listener is attached only if debug logging is on at call time; the inner check also
        // stops lines from being built if debug is turned off while the process runs.
        if (LOG.isDebugEnabled()) {
            processHandler.addProcessListener(new ProcessAdapter() {
                @Override
                public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Output: " + event.getText().trim());
                    }
                }
            });
        }
    }

    public static @Nullable PsiFile findPsiFile(@NotNull Project project, @Nullable String filePath, boolean syncDiscovery) {
        // Resolution goes through findFile, so blank paths and directories give null before PSI is
        // asked, and the PSI lookup can still return null.
        final VirtualFile virtualFile = findFile(filePath, syncDiscovery);
        if (virtualFile != null) {
            return PsiManager.getInstance(project).findFile(virtualFile);
        }
        return null;
    }

    public static @Nullable PsiFile findPsiFile(@NotNull Project project, @Nullable String filePath) {
        return findPsiFile(project, filePath, false);
    }

    public static @Nullable VirtualFile findFile(@Nullable String filePath, boolean syncDiscovery) {
        if (StringUtil.isEmptyOrSpaces(filePath)) {
            return null;
        }
        // refreshAndFindFileByPath updates the virtual file system from disk first, so a file just
        // created outside the IDE is found; findFileByPath only sees what the virtual file system
        // already holds.
        VirtualFile virtualFile = syncDiscovery
            ? LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath)
            : LocalFileSystem.getInstance().findFileByPath(filePath);
        // Directories are rejected, so a caller expecting a script never gets a folder.
        if (virtualFile != null && !virtualFile.isDirectory()) {
            return virtualFile;
        }
        return null;
    }

    public static @Nullable VirtualFile findFile(@Nullable String filePath) {
        return findFile(filePath, false);
    }

    /**
     * Unlike findFile this accepts directories, and it returns null for blank or unresolved paths
     * even though it is not annotated nullable.
     */
    public static VirtualFile findFileOrDirectory(@Nullable String filePath, boolean syncDiscovery) {
        if (StringUtil.isEmptyOrSpaces(filePath)) {
            return null;
        }
        return syncDiscovery
            ? LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath)
            : LocalFileSystem.getInstance().findFileByPath(filePath);
    }

    public static boolean isValidFilePath(@Nullable String filePath, boolean syncDiscovery) {
        return filePath != null && findFile(filePath, syncDiscovery) != null;
    }

    public static boolean isValidFilePath(@Nullable String filePath) {
        return isValidFilePath(filePath, false);
    }

    public static boolean isValidFileOrDirectoryPath(@Nullable String filePath) {
        return filePath != null && findFileOrDirectory(filePath, false) != null;
    }

    public static @Nullable VirtualFile findDirectory(@Nullable String directoryPath) {
        if (StringUtil.isEmptyOrSpaces(directoryPath)) {
            return null;
        }
        // This always uses the non-refreshing lookup, so a directory created on disk but not yet
        // known to the virtual file system is reported as missing.
        VirtualFile directory = LocalFileSystem.getInstance().findFileByPath(directoryPath);
        if (directory != null && directory.isDirectory()) {
            return directory;
        }
        return null;
    }

    public static boolean isValidDirectoryPath(@Nullable String directoryPath) {
        return directoryPath != null && findDirectory(directoryPath) != null;
    }

    public static boolean isFilePathEquals(@Nullable String filePath1, @Nullable String filePath2) {
        // A null on either side means not equal, even when both are null.
        if (filePath1 == null || filePath2 == null) {
            return false;
        }
        return FileUtil.pathsEqual(normalizePath(filePath1), normalizePath(filePath2));
    }

    private static @NotNull String normalizePath(@NotNull String filePath) {
        return StringUtil.trimEnd(FileUtil.toSystemIndependentName(VirtualFileManager.extractPath(filePath)), "/");
    }

    public static boolean isPhpScratch(@NotNull Project project, @NotNull VirtualFile file) {
        // Both conditions must hold, so a scratch file in another language and a PHP file outside
        // the scratches are each rejected.
        return ScratchUtil.isScratch(file) && LanguageUtil.getLanguageForPsi(project, file) == PhpLanguage.INSTANCE;
    }
}
