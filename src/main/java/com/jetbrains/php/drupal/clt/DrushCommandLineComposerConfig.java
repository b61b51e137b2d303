/*
 * Registers a Drush command-line tool found among a project's Composer dependencies.
 * updateSettings looks for the drush script in the Composer vendor directory and returns if a
 * command with the Drush framework id is already configured. Otherwise DrushDescriptionProvider
 * lists the tool's commands on a pooled thread. The result is appended to a copy of the framework
 * data, which is applied later on the write thread, and the user is notified.
 */
package com.jetbrains.php.drupal.clt;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.configData.PackageComposerConfigClient;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDataService;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.framework.ui.CommandLineOpenSettingsProvider;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrushCommandLineComposerConfig extends PackageComposerConfigClient {

    @NonNls
    private static final String PACKAGE = "drush/drush";
    /**
     * Script name looked up inside the vendor bin folder: drush.bat on Windows, drush everywhere
     * else.
     */
    public static final String DRUSH = "drush" + (SystemInfo.isWindows ? ".bat" : "");

    protected DrushCommandLineComposerConfig() {
        // The package name drush/drush is passed as both constructor arguments.
        super(PACKAGE, PACKAGE);
    }

    public void updateSettings(@NotNull final Project project, @Nullable PhpInterpreter interpreter) {
        VirtualFile drush = findDrush(project);
        if (drush == null) {
            return;
        }
        final FrameworkDataService instance = FrameworkDataService.getInstance(project);

        List<FrameworkCommand> commands = instance.getCommands();
        // Any existing command whose framework id is ws.drush means Drush is already registered,
        // so no second entry is added.
        if (ContainerUtil.exists(commands,
            command -> DrushDescriptionProvider.DRUSH_FRAMEWORK_ID.equals(command.getFrameworkDescription().getFrameworkId()))) {
            return;
        }
        // Computed on the calling thread from the script path and captured by the background task
        // below.
        final FrameworkDescription description = DrushUtils.getDrushFrameworkDescription(drush.getPath());
        // Running the tool to list its commands happens off the calling thread.
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            // If running the tool or parsing its output fails, the exception is dropped, so
            // nothing is added and no notification is shown.
            try {
                final List<FrameworkCommand> commands1 =
                    new DrushDescriptionProvider().getFrameworkCommands(drush.getPath(), project, new ProgressIndicatorBase());
                FrameworkDataService service = instance;
                // Works on a copy so the live data changes only through loadChanged.
                List<FrameworkDataService.FrameworkFileData> data = service.cloneData();
                data.add(new FrameworkDataService.FrameworkFileData(
                    new FrameworkConfigurationDescription(description, commands1),
                    null,
                    drush.getPath(),
                    true
                ));
                // loadChanged is only queued for the write thread, so the notification below can
                // be issued before the new data is applied.
                ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> instance.loadChanged(data));
                notify(project, DrupalBundle.message("drush.command.line.tool.updated"), new CommandLineOpenSettingsProvider());
            } catch (FrameworkDescriptionProvider.FrameworkExecutionException | FrameworkDescriptionProvider.FrameworkParseException ignored) {
            }
        });
    }

    @Nullable
    private static VirtualFile findDrush(@NotNull Project project) {
        // Each missing step ends the search with null: no Composer config, no vendor and bin
        // settings, no vendor directory, no bin folder, or no script.
        VirtualFile configFile = ComposerDataService.getInstance(project).getConfigFile();
        if (configFile == null) {
            return null;
        }
        Pair<String, String> vendorAndBinDirs = ComposerConfigUtils.getVendorAndBinDirs(configFile);
        if (vendorAndBinDirs == null) {
            return null;
        }
        VirtualFile vendorDir = ComposerUtils.findVendorDir(configFile, vendorAndBinDirs.getFirst());
        if (vendorDir == null) {
            return null;
        }
        // The script is looked up in the bin child of the vendor directory, for example
        // vendor/bin/drush, not in the bin directory named by the pair above.
        VirtualFile bin = vendorDir.findChild("bin");
        if (bin == null) {
            return null;
        }
        return bin.findChild(DRUSH);
    }
}
