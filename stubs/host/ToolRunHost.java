// The host example's build-tool commands: a Rector run through the registered Rector run configuration with its changes applied by the registered apply action, and a Phing target run through the project's run-target action.
package host;

import static host.RunHost.call;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.ide.DataManager;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.MessageView;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ToolRunHost {
  private final Project project;
  private final PrintStream out;

  ToolRunHost(@NotNull Project project, @NotNull PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /**
   * rector DIR: runs the registered Rector run configuration (a dry run of the project's vendor/bin/rector with php on PATH) on the
   * folder, lists the changes its changes tab shows and applies them with the registered Rector.Apply action as its button does,
   * then prints each changed file. Exit 1 when the run reports an error or fails without changes (its console output is printed).
   */
  int rector(@NotNull List<String> args) {
    if (args.size() != 1) { out.println("usage: rector DIR"); return 2; }
    ConfigurationType type = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals("RectorRunConfigurationType")).findFirst().orElse(null);
    if (type == null) { out.println("no Rector run configuration type is registered"); return 1; }
    String php = TestHost.findOnPath("php");
    if (php == null) { out.println("no php on PATH"); return 3; }
    var tab = Disposer.newDisposable();
    List<Notification> errors = new ArrayList<>();
    project.getMessageBus().connect(tab).subscribe(Notifications.TOPIC, errors::add);
    try {
      new TestHost(project, out).useInterpreter(php);
      // The changes tab of the run's console, which shows what the run publishes and answers the apply action's data.
      javax.swing.JComponent tree = (javax.swing.JComponent)call(Class.forName("com.jetbrains.php.rector.ui.RectorChangesTreeComponent")
        .getConstructor(Project.class, javax.swing.JComponent.class, com.intellij.openapi.Disposable.class, Runnable.class)
        .newInstance(project, new javax.swing.JPanel(), tab, (Runnable)() -> { }), "getChangesTree");
      RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration("rector", type.getConfigurationFactories()[0]);
      // The paths field of the configuration's editor (its options are protected, as the editor's own package reaches them).
      var getOptions = settings.getConfiguration().getClass().getDeclaredMethod("getOptions");
      getOptions.setAccessible(true);
      call(getOptions.invoke(settings.getConfiguration()), "setPathsToProcess", new ArrayList<>(List.of(new File(args.get(0)).getAbsolutePath())));
      var executor = DefaultRunExecutor.getRunExecutorInstance();
      ProgramRunner<?> runner = new TestHost.PlainRunner();
      RunProfileState state = settings.getConfiguration().getState(executor, new ExecutionEnvironment(executor, runner, settings, project));
      ExecutionResult result = state.execute(executor, runner);
      result.getProcessHandler().startNotify();
      result.getProcessHandler().waitFor();
      int runErrors = errors.size();
      for (Notification error : errors) out.println("error: " + error.getTitle() + ": " + error.getContent());
      List<?> changes = (List<?>)call(tree, "getChanges");
      Integer exitCode = result.getProcessHandler().getExitCode();
      if (changes.isEmpty() && exitCode != null && exitCode != 0) {
        // A run that failed without output the run configuration reads: its console shows why.
        ConsoleViewImpl console = findConsole(result.getExecutionConsole().getComponent());
        out.println("Rector exited with " + exitCode + (console == null ? "" : ":\n" + console.getText().trim()));
        return 1;
      }
      out.println(changes.size() + " change(s)");
      for (Object change : changes) out.println("  " + call(call(call(change, "getPatchInProgress"), "getPatch"), "getAfterName"));
      if (!changes.isEmpty()) {
        AnAction apply = ActionManager.getInstance().getAction("Rector.Apply");
        DataContext treeData = DataManager.getInstance().getDataContext(tree);
        DataContext context = id -> CommonDataKeys.PROJECT.is(id) ? project : treeData.getData(id);
        AnActionEvent event = AnActionEvent.createFromAnAction(apply, null, "RectorChanges", context);
        apply.update(event);
        if (!event.getPresentation().isEnabled()) { out.println("Rector.Apply is not enabled"); return 1; }
        try { apply.actionPerformed(event); }
        catch (AssertionError e) { }  // the action's check of the apply status (with -ea), which the IDE logs; the applier's notifications name each failed patch
        for (Object change : changes) {
          String name = String.valueOf(call(call(call(change, "getPatchInProgress"), "getPatch"), "getAfterName"));
          if (errors.subList(runErrors, errors.size()).stream().anyMatch(error -> error.getContent().endsWith(" " + name))) { out.println("not applied " + name); continue; }
          out.println("applied " + name + ":");
          out.print(Files.readString(Path.of(project.getBasePath(), name)));
        }
        // What the apply reported (a patch that does not apply).
        for (Notification error : errors.subList(runErrors, errors.size())) out.println("error: " + error.getTitle() + ": " + error.getContent());
      }
      return errors.isEmpty() ? 0 : 1;
    }
    catch (Exception e) {
      out.println("cannot run Rector: " + e);
      return 1;
    }
    finally {
      Disposer.dispose(tab);
    }
  }

  /**
   * phing BUILD.xml TARGET: adds the build file to the Phing tool window's files with the phing on PATH, performs the project's
   * run-target action for the target (as its shortcut does) and prints the build's output from its Messages tab. Exit 0 when the build
   * exited with 0.
   */
  int phingTarget(@NotNull VirtualFile buildXml, @NotNull String target) {
    String phing = TestHost.findOnPath("phing");
    if (phing == null) { out.println("no phing on PATH"); return 3; }
    try {
      Object service = Class.forName("com.jetbrains.php.phing.PhingStateService").getMethod("getInstance", Project.class).invoke(null, project);
      // the build files saved by an earlier command load on the EDT once the project opens (loadState); this command acts after that
      ApplicationManager.getApplication().invokeAndWait(() -> { });
      call(service, "setPhingPath", phing);
      Object buildFile = call(service, "addBuildFile", buildXml);
      AnAction action = (AnAction)Class.forName("com.jetbrains.php.phing.actions.PhingRunTargetAction")
        .getConstructor(buildFile.getClass(), String.class, String.class, String.class).newInstance(buildFile, target, target, null);
      DataContext context = id -> CommonDataKeys.PROJECT.is(id) ? project : null;
      action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "PhingTargets", context));
      Content[] contents = MessageView.getInstance(project).getContentManager().getContents();
      ConsoleViewImpl console = contents.length == 0 ? null : findConsole(contents[contents.length - 1].getComponent());
      if (console == null) { out.println("the build opened no output"); return 1; }
      out.print(console.getText());
      Matcher exit = Pattern.compile("with exit code (\\d+)").matcher(console.getText());
      return exit.find() && exit.group(1).equals("0") ? 0 : 1;
    }
    catch (Exception e) {
      out.println("cannot run the Phing target: " + (e instanceof InvocationTargetException ? e.getCause() : e));
      return 1;
    }
  }

  private static ConsoleViewImpl findConsole(Component component) {
    if (component instanceof ConsoleViewImpl console) return console;
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        ConsoleViewImpl console = findConsole(child);
        if (console != null) return console;
      }
    }
    return null;
  }
}
