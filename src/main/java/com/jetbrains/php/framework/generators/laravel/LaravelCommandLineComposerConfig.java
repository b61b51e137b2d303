/*
 * Registers a Laravel artisan command line tool when the project's base directory has an artisan
 * file and no Laravel tool is configured yet. updateSettings checks the project state on the
 * calling thread and builds the command path, prefixed by a local interpreter id on Windows. A
 * pooled thread then asks LaravelComponentDescriptionProvider for the tool's commands. The new
 * entry is appended to a copy of FrameworkDataService's data, that copy is applied later on the
 * write thread, and the user is notified.
 */
package com.jetbrains.php.framework.generators.laravel;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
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
import com.jetbrains.php.framework.generators.symfony.SymfonyVersion;
import com.jetbrains.php.framework.generators.symfonycomponent.ComponentData;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentUtils;
import com.jetbrains.php.framework.ui.CommandLineOpenSettingsProvider;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LaravelCommandLineComposerConfig extends PackageComposerConfigClient {

  @NonNls
  private static final String PACKAGE = "laravel/framework";
  public static final String ARTISAN = "artisan";

  protected LaravelCommandLineComposerConfig() {
    super(PACKAGE, PACKAGE);
  }

  @Override
  public void updateSettings(@NotNull Project project, @Nullable PhpInterpreter interpreter) {
    // Only an artisan file directly in the base directory counts; without one the method does
    // nothing.
    VirtualFile artisan = project.getBaseDir().findChild(ARTISAN);
    if (artisan != null) {
      FrameworkDataService instance = FrameworkDataService.getInstance(project);
      // Configured commands are matched by framework id, so any existing Laravel tool blocks
      // adding a second entry.
      boolean hasLaravelPhpCommandLineTool = ContainerUtil.exists(
        instance.getCommands(), command -> LaravelComponentDescriptionProvider.FRAMEWORK_ID.equals(command.getFrameworkDescription().getFrameworkId()));
      if (!hasLaravelPhpCommandLineTool) {
        String[] path;
        if (SystemInfo.isWindows) {
          // On Windows the script is run through an interpreter, and the first non-remote one is
          // taken.
          PhpInterpreter phpInterpreter = ContainerUtil.find(PhpInterpretersManagerImpl.getInstance(project).getInterpreters(), item -> !item.isRemote());
          if (phpInterpreter == null) {
            // With no local interpreter on Windows, nothing is registered.
            return;
          }
          path = new String[]{phpInterpreter.getId(), artisan.getPath()};
        }
        else {
          // Elsewhere the artisan file alone forms the command.
          path = new String[]{artisan.getPath()};
        }
        // Built on the calling thread and captured by the background task, using the same path,
        // alias and version that the commands are fetched with.
        FrameworkDescription description =
          SymfonyComponentUtils.getFrameworkDescription(path, ARTISAN, FrameworkBundle.message("framework.laravel.component.name"),
                                                        LaravelComponentDescriptionProvider.FRAMEWORK_ID, SymfonyVersion.VERSION_3
        );
        // Fetching commands can throw execution and parse exceptions, and it runs on a pooled
        // thread instead of the caller's.
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
          // Execution or parse failures are swallowed: no entry is added and no notification is
          // shown.
          try {
            List<FrameworkCommand> frameworkCommands = new LaravelComponentDescriptionProvider().getFrameworkCommands(
              new ComponentData(path, ARTISAN, SymfonyVersion.VERSION_3),
              project,
              new ProgressIndicatorBase()
            );
            // The entry goes into a copy, not the live data; loadChanged receives the full list
            // later on the write thread.
            List<FrameworkDataService.FrameworkFileData> data = instance.cloneData();
            data.add(new FrameworkDataService.FrameworkFileData(
              new FrameworkConfigurationDescription(description, frameworkCommands),
              null,
              artisan.getPath(),
              true
            ));
            ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> instance.loadChanged(data));
            // Sent right after scheduling, so the notification may appear before the write-thread
            // update has run.
            notify(project,
                   FrameworkBundle.message("laravel.command.line.tool.updated"),
                   CommandLineOpenSettingsProvider.LARAVEL_COMMAND_LINE_OPEN_SETTINGS_PROVIDER
            );
          }
          catch (FrameworkDescriptionProvider.FrameworkExecutionException | FrameworkDescriptionProvider.FrameworkParseException ignore) {
          }
        });
      }
    }
  }
}
