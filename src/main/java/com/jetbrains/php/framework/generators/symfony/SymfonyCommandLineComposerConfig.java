/*
 * Registers Symfony command-line tool settings on its own when a console script is found under the
 * project base directory. updateSettings calls findConsole, which probes fixed paths, each of
 * which implies a Symfony version. It stops if a Symfony command set is already registered or if
 * no local interpreter exists. Otherwise it builds a framework description and lists the commands
 * on a pooled thread. It appends the result to the list from cloneData, hands that list to
 * loadChanged on the write thread, and then notifies the user.
 */
package com.jetbrains.php.framework.generators.symfony;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.composer.configData.PackageComposerConfigClient;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDataService;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentUtils;
import com.jetbrains.php.framework.ui.CommandLineOpenSettingsProvider;
import com.jetbrains.php.framework.ui.FrameworkPathDialog;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SymfonyCommandLineComposerConfig extends PackageComposerConfigClient {
  @NonNls private static final String PACKAGE = "symfony/console";
  public static final String CONSOLE = "console";
  public static final String SYMFONY = "symfony";

  protected SymfonyCommandLineComposerConfig() {
    // The Composer package name is passed for both constructor arguments.
    super(PACKAGE, PACKAGE);
  }

  public void updateSettings(@NotNull Project project, @Nullable PhpInterpreter interpreter) {
    final Pair<VirtualFile, SymfonyVersion> console = findConsole(project);
    if (console != null) {
      final FrameworkDataService instance = FrameworkDataService.getInstance(project);
      // A registered command whose description carries the Symfony id means the settings were made
      // before, by the user or by an earlier run, so nothing is added or replaced.
      if (ContainerUtil.exists(instance.getCommands(), command -> SymfonyDescriptionProvider.SYMFONY_FRAMEWORK_ID.equals(command.getFrameworkDescription().getFrameworkId()))) {
        // Symfony settings are already configured
        return;
      }

      // Only the first non-remote interpreter is used, because the console script is found on the
      // local file system; with only remote interpreters, nothing is configured.
      final PhpInterpreter phpInterpreter = ContainerUtil.find(PhpInterpretersManagerImpl.getInstance(project).getInterpreters(),
                                                               phpInterpreter1 -> !phpInterpreter1.isRemote());
      if (phpInterpreter == null) {
        return;
      }

      // Pairs the found script path and the interpreter id with the version implied by where the
      // script was found.
      final SymfonyDescriptionProvider.VersionedData versionedData =
        new SymfonyDescriptionProvider.VersionedData(new FrameworkPathDialog.Data(console.first.getPath(), phpInterpreter.getId()),
                                                     console.second);
      // This description uses the SYMFONY constant as its second argument, while SymfonyUtils
      // passes "s" for the same position.
      final FrameworkDescription description = SymfonyComponentUtils
        .getFrameworkDescription(versionedData.getData(), SYMFONY, SymfonyDescriptionProvider.getFrameworkNameText(),
                                 SymfonyDescriptionProvider.SYMFONY_FRAMEWORK_ID, versionedData.getVersion());

      // Listing commands runs the console script, so it is moved off the calling thread.
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        // A failure to run or parse the script is dropped on purpose, which leaves the settings
        // unchanged and sends no notification.
        try {
          final SymfonyDescriptionProvider provider = new SymfonyDescriptionProvider();
          final List<FrameworkCommand> commands = provider.getFrameworkCommands(versionedData, project, new ProgressIndicatorBase());
          // The new entry is added on the pooled thread, and the list reaches the service only
          // through loadChanged, which runs on the write thread.
          final List<FrameworkDataService.FrameworkFileData> data = instance.cloneData();
          data.add(new FrameworkDataService.FrameworkFileData(new FrameworkConfigurationDescription(description, commands), null,
                                                              console.first.getPath(), true));
          ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> instance.loadChanged(data));

          // notify runs right after loadChanged is scheduled, so the message can appear before the
          // new settings are loaded.
          notify(project, FrameworkBundle.message("symfony.command.line.tool.updated"), new CommandLineOpenSettingsProvider());
        }
        catch (FrameworkDescriptionProvider.FrameworkExecutionException | FrameworkDescriptionProvider.FrameworkParseException e) {
          // ignore
        }
      });
    }
  }

  /**
   * Probes in order: bin/console (version 3), app/console (2.0), data/bin/symfony.bar (1.3 or
   * 1.4), then data/bin/symfony (1.1 or 1.2). The first hit wins, so a project with both
   * bin/console and app/console counts as version 3. Returns null when nothing matches.
   */
  private static Pair<VirtualFile, SymfonyVersion> findConsole(@NotNull Project project) {
    final VirtualFile dir = project.getBaseDir();
    // Without a base directory there is nothing to resolve the relative paths against.
    if (dir == null) {
      return null;
    }
    final VirtualFile binConsole = dir.findFileByRelativePath("bin/" + CONSOLE);
    if (binConsole != null) {
      return Pair.create(binConsole, SymfonyVersion.VERSION_3);
    }
    final VirtualFile appConsole = dir.findFileByRelativePath("app/" + CONSOLE);
    if (appConsole != null) {
      return Pair.create(appConsole, SymfonyVersion.VERSION_2_0);
    }
    final VirtualFile dataBinSymfonyBar = dir.findFileByRelativePath("data/bin/symfony.bar");
    if (dataBinSymfonyBar != null) {
      return Pair.create(dataBinSymfonyBar, SymfonyVersion.VERSION_1_3_OR_1_4);
    }
    final VirtualFile dataBinSymfony = dir.findFileByRelativePath("data/bin/" + SYMFONY);
    if (dataBinSymfony != null) {
      return Pair.create(dataBinSymfony, SymfonyVersion.VERSION_1_1_OR_1_2);
    }
    return null;
  }
}
