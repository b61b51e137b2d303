/*
 * Creates a PHP project from a Composer package for the new-project wizard, using the settings its
 * peer's form produces. generateProject may first download composer.phar into the base directory.
 * It then excludes a fresh temporary subdirectory from the module and runs create-project with
 * that subdirectory as the target. After the command, the subdirectory's content is copied into
 * the base directory. Later, on the UI thread, the composer.json path and execution are stored in
 * ComposerDataService, composer install runs if everything succeeded, and the temporary directory
 * is re-included and deleted.
 */
package com.jetbrains.php.composer;

import com.intellij.execution.ExecutionException;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ExcludeFolder;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.actions.ComposerCommandExecutor;
import com.jetbrains.php.composer.actions.ComposerInstallAction;
import com.jetbrains.php.composer.actions.ComposerOptionsManager;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import icons.PhpIcons;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerProjectGenerator extends WebProjectTemplate<ComposerProjectSettings> {

    private static final Logger LOG = Logger.getInstance(ComposerProjectGenerator.class);

    public @NotNull @Nls String getName() {
        return PhpBundle.message("framework.composer.project.generator.name");
    }

    @Override
    public String getDescription() {
        return PhpBundle.message("framework.composer.project.generator.description");
    }

    @Override
    public Icon getIcon() {
        return PhpIcons.Composer;
    }

    @Override
    public boolean isPrimaryGenerator() {
        // Marked as the primary generator only when running inside PhpStorm.
        return PlatformUtils.isPhpStorm();
    }

    @Override
    public void generateProject(
        @NotNull final Project project, @NotNull final VirtualFile baseDir, @NotNull final ComposerProjectSettings settings,
        @NotNull final Module module
    ) {
        final File baseDirFile = new File(baseDir.getPath());

        // The name is resolved inside the base directory, for example "composer", or "composer1"
        // if that is taken. Only the path is wanted here, because it is handed to create-project
        // as its target directory.
        final File tempFile = FileUtil.findSequentNonexistentFile(baseDirFile, "composer", "");
        tempFile.delete();

        final ComposerExecution execution;
        if (settings.isDownload()) {
            // The phar is downloaded into the base directory; a null result ends generation with
            // an error notification before anything is excluded or run.
            @Nullable final VirtualFile composerPhar = ComposerUtils.downloadPhar(project, null, baseDir.getPath());
            if (composerPhar == null) {
                new Notification(
                    ComposerUtils.getComposerGroupDisplayId(),
                    PhpBundle.message("framework.composer.project.generation.error.title"),
                    PhpBundle.message("framework.composer.failed.to.download.composer.phar"),
                    NotificationType.ERROR
                ).notify(project);
                LOG.warn("Cannot download composer.phar file");
                return;
            }
            final ComposerExecution initialData = settings.getExecution();
            // The execution chosen on the form is extended with the downloaded phar's path, and
            // the result is what the whole run, and later ComposerDataService, uses.
            execution = initialData.addPharDownloadPath(composerPhar.getPath());
        }
        else {
            execution = settings.getExecution();
        }

        // The temp dir stays excluded until its content is copied to the project dir
        excludeDir(tempFile, module);

        // Registers the user's raw option string as the command-line options for CREATE_PROJECT
        // before the executor is built.
        ComposerOptionsManager.setCommandLineOptions(null, ComposerOptionsManager.Command.CREATE_PROJECT, null, settings.getOptions());

        // Runs in the base directory with the chosen version, recording statistics under the
        // CREATE_PROJECT action; the anonymous subclass supplies the command, messages and the
        // post-run copy step.
        ComposerPackagedVersionedCommandExecutor commandExecutor =
            new ComposerPackagedVersionedCommandExecutor(
                project, settings.getPackage().getName(), settings.getVersion(), baseDir.getPath(), settings.getOptions(), execution,
                ComposerActionStatistics.create(ComposerActionStatistics.Action.CREATE_PROJECT, "unknown"), true
            ) {
                @Override
                protected @NotNull List<String> getBasicCommand() {
                    // The target is the temporary path relative to the base directory, such as
                    // "composer", so the package is unpacked into that subdirectory rather than
                    // straight into the project root.
                    return ComposerUtils.getCreateProjectCommand(settings.getPackage(), myVersion, FileUtil.getRelativePath(baseDirFile, tempFile));
                }

                @Override
                protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
                    return new ComposerLogMessageBuilder.SummaryMessage("Project was successfully created by Composer.");
                }

                @Override
                protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
                    return new ComposerLogMessageBuilder.SummaryMessage("Failed to run 'create-project' command.");
                }

                @Override
                protected @Nls String getProgressTitle() {
                    return PhpBundle.message("framework.composer.create.project.progress.title");
                }

                @Override
                protected @NlsSafe String getActionName() {
                    return PhpBundle.message("framework.composer.create.project.from");
                }

                @Override
                protected boolean handleAfterCommandExecution(boolean success) {
                    // If create-project left no directory, or an empty one, nothing is copied and
                    // the command's result is returned as is; no re-include or delete runs on this
                    // path.
                    if (!tempFile.isDirectory()) {
                        return success;
                    }
                    String[] files = tempFile.list();
                    if (files == null || files.length == 0) {
                        return success;
                    }
                    try {
                        // Merges the temporary directory's content into the base directory through
                        // java.io, outside the VFS.
                        FileUtil.copyDir(tempFile, baseDirFile);

                        final VirtualFile baseProjectDir = LocalFileSystem.getInstance().findFileByIoFile(baseDirFile);
                        // A base directory missing from the VFS turns the result into failure,
                        // which later skips install but still stores the config path and
                        // execution.
                        if (baseProjectDir == null) {
                            showErrorNotification(project, PhpBundle.message("framework.composer.project.generator.notification.content.failed.to.find", baseDirFile.getPath()));
                            success = false;
                        }
                        final boolean finalSuccess = success;
                        // The remaining work is queued for the UI thread, so it runs after this
                        // method has already returned success.
                        ApplicationManager.getApplication().invokeLater(() -> {
                            ComposerDataService composerDataService = ComposerDataService.getInstance(project);
                            setUpComposerConfigPath(composerDataService, baseDirFile);
                            composerDataService.setComposerExecution(execution);

                            if (finalSuccess) {
                                runInstall(project);
                            }
                            // Re-include and remove the temp dir
                            includeDir(tempFile, module);
                            FileUtil.delete(tempFile);
                        });
                    }
                    catch (IOException e) {
                        // On a copy failure the error is reported, the result is returned
                        // unchanged, and the temporary directory stays excluded and on disk.
                        showErrorNotification(
                            project, PhpBundle.message("framework.composer.project.generator.failed.to.copy.temp.directory.0.content.to.project.root", tempFile.getName())
                        );
                        LOG.warn(e);
                    }
                    return success;
                }

                @Override
                protected @Nullable ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
                    return null;
                }
            };
        commandExecutor.execute();
    }

    /**
     * Looks up composer.json in the guessed project directory and runs composer install
     * non-interactively, without ANSI output, using the execution stored just before in
     * ComposerDataService.
     */
    private static void runInstall(@NotNull Project project) {
        final VirtualFile configFile = findConfigFile(project);
        if (configFile == null) {
            showErrorNotification(project, PhpBundle.message("framework.composer.project.generator.notification.content.failed.to.find.composer.json"));
            return;
        }
        ComposerCommandExecutor commandExecutor =
            ComposerInstallAction.createExecutor(
                project, ComposerDataService.getInstance(project).getComposerExecution(), configFile, "--no-interaction --no-ansi", null, true
            );
        commandExecutor.execute();
    }

    private static @Nullable VirtualFile findConfigFile(@NotNull final Project project) {
        final VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        if (projectDir == null) {
            return null;
        }
        // A synchronous, non-recursive refresh lets the VFS see a composer.json that was copied
        // through java.io; without it, findChild could return null.
        VfsUtil.markDirtyAndRefresh(false, false, false, projectDir);
        return projectDir.findChild("composer.json");
    }

    /**
     * Only the top level of the base directory is scanned. The first regular file named
     * composer.json is stored with the library-update flag set to true. If the listing fails or no
     * such file exists, nothing is stored.
     */
    private static void setUpComposerConfigPath(ComposerDataService composerDataService, File baseDirFile) {
        File[] files = baseDirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && "composer.json".equals(file.getName())) {
                    final String composerJsonPath = FileUtil.toSystemIndependentName(file.getPath());
                    composerDataService.setConfigPathAndLibraryUpdateStatus(composerJsonPath, true);
                    break;
                }
            }
        }
    }

    /**
     * Adds the path as an exclude folder of the first content entry that contains it; the
     * non-strict ancestor check also accepts an entry equal to the path. If no entry matches, the
     * model is disposed without a commit; otherwise the commit runs in a write action.
     */
    private static void excludeDir(File file, Module module) {
        final ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        ContentEntry[] entries = model.getContentEntries();
        String systemIndependent = FileUtil.toSystemIndependentName(file.getPath());
        String url = VfsUtilCore.pathToUrl(systemIndependent);
        boolean processed = false;
        for (ContentEntry entry : entries) {
            String decodedUrl = VfsUtilCore.urlToPath(entry.getUrl());
            if (FileUtil.isAncestor(decodedUrl, systemIndependent, false)) {
                entry.addExcludeFolder(url);
                processed = true;
                break;
            }
        }
        if (!processed) {
            model.dispose();
        }
        else {
            ApplicationManager.getApplication().runWriteAction(() -> model.commit());
        }
    }

    /**
     * Does nothing if the directory cannot be found after a refresh. Only the first content entry
     * is searched, matching an exclude folder either by resolved file or by comparing the path
     * with the folder's URL string. An unmatched model is disposed rather than committed.
     */
    private static void includeDir(File file, Module module) {
        VirtualFile temp = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
        if (temp == null) {
            return;
        }
        final ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        ContentEntry[] entries = model.getContentEntries();
        if (entries.length == 0) {
            model.dispose();
            return;
        }
        ExcludeFolder folder = null;
        String systemIndependent = temp.getPath();
        for (ExcludeFolder excludeFolder : entries[0].getExcludeFolders()) {
            if (temp.equals(excludeFolder.getFile()) || FileUtil.pathsEqual(systemIndependent, excludeFolder.getUrl())) {
                folder = excludeFolder;
                break;
            }
        }
        if (folder == null) {
            model.dispose();
            return;
        }
        entries[0].removeExcludeFolder(folder);
        ApplicationManager.getApplication().runWriteAction(() -> model.commit());
    }

    @Override
    public @NotNull ProjectGeneratorPeer<ComposerProjectSettings> createPeer() {
        return new ComposerProjectPeer();
    }

    /**
     * Uses the same notification group and title as the phar download failure, so all generation
     * errors look alike.
     */
    private static void showErrorNotification(Project project, @NlsContexts.NotificationContent String content) {
        final Notification errorNotification =
            new Notification(
                ComposerUtils.getComposerGroupDisplayId(),
                PhpBundle.message("framework.composer.project.generation.error.title"),
                content,
                NotificationType.ERROR
            );
        Notifications.Bus.notify(errorNotification, project);
    }

    @Override
    public @NonNls @Nullable String getHelpId() {
        // Help topic ID for the create-project dialog.
        return "create.composer.project.dialog";
    }
}
