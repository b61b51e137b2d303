// The host example's test commands: PHPUnit runs (with coverage) through the registered PHPUnit run configuration type, and the
// command-line tools of the project through the registered Run Anything providers, as the IDE does when it loads them from the descriptor.
package host;

import static host.RunHost.call;
import static host.RunHost.callOn;
import com.intellij.coverage.CoverageDataManager;
import com.intellij.coverage.CoverageExecutor;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.actions.runAnything.RunAnythingAction;
import com.intellij.ide.actions.runAnything.activity.RunAnythingProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class TestHost {
  private static final String PHPUNIT_TYPE_ID = "PHPUnitRunConfigurationType";
  private final Project project;
  private final PrintStream out;

  TestHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /**
   * phpunit [--coverage] DIR|phpunit.xml: runs PHPUnit (phpunit on PATH, with php on PATH) through a PHPUnit run configuration on the
   * folder or configuration file and prints the test tree the test console built from PHPUnit's output; with --coverage it runs with
   * the coverage executor and prints each file's line coverage. Exit 0 when every test passed.
   */
  int phpunit(List<String> args) {
    boolean coverage = args.contains("--coverage");
    List<String> rest = new ArrayList<>(args);
    rest.remove("--coverage");
    if (rest.size() != 1) { out.println("usage: phpunit [--coverage] DIR|CONFIGURATION.xml"); return 2; }
    ConfigurationType type = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals(PHPUNIT_TYPE_ID)).findFirst().orElse(null);
    if (type == null) { out.println("no run configuration type " + PHPUNIT_TYPE_ID + " is registered"); return 1; }
    String php = findOnPath("php"), phpunit = findOnPath("phpunit");
    if (php == null || phpunit == null) { out.println("no " + (php == null ? "php" : "phpunit") + " on PATH"); return 3; }
    File target = new File(rest.get(0)).getAbsoluteFile();
    if (!target.exists()) { out.println("no such file or folder: " + target); return 1; }
    try {
      useInterpreter(php);
      // The project's PHPUnit settings: PHPUnit from its executable.
      Object settings = Class.forName("com.jetbrains.php.phpunit.PhpUnitSettings").getConstructor().newInstance();
      call(settings, "setLoadMethod", enumValue("com.jetbrains.php.phpunit.PhpUnitSettings$LoadMethod", "PHPUNIT_PHAR"));
      call(settings, "setPhpUnitPharPath", phpunit);
      Class<?> managerClass = Class.forName("com.jetbrains.php.phpunit.PhpUnitSettingsManager");
      call(callOn(managerClass, null, "getInstance", project), "setSettings", List.of(settings));

      RunnerAndConfigurationSettings runSettings = RunManager.getInstance(project).createConfiguration(target.getName(), type.getConfigurationFactories()[0]);
      RunConfiguration configuration = runSettings.getConfiguration();
      Object configurationSettings = call(configuration, "getSettings");
      Object runner = call(configurationSettings, "getTestRunnerSettings");
      if (target.isDirectory()) {
        call(runner, "setScope", enumValue("com.jetbrains.php.phpunit.PhpUnitTestRunnerSettings$Scope", "Directory"));
        call(runner, "setDirectoryPath", target.getPath());
      }
      else {
        call(runner, "setScope", enumValue("com.jetbrains.php.phpunit.PhpUnitTestRunnerSettings$Scope", "XML"));
        call(runner, "setUseAlternativeConfigurationFile", true);
        call(runner, "setConfigurationFilePath", target.getPath());
      }
      Object commandLine = call(configurationSettings, "getCommandLineSettings");
      call(call(commandLine, "getInterpreterSettings"), "setInterpreterName", "PHP");
      // Xdebug 3 measures coverage only in its coverage mode, which the user sets in the configuration's environment.
      if (coverage) call(commandLine, "setEnvs", new java.util.HashMap<>(Map.of("XDEBUG_MODE", "coverage")));
      configuration.checkConfiguration();
      return runAndPrint(runSettings, coverage);
    }
    catch (Exception e) {
      out.println("cannot run PHPUnit: " + cause(e));
      return 1;
    }
  }

  /**
   * behat|codeception|phpspec DIR|CONFIGURATION [TOOL_PATH]: runs the test framework (TOOL_PATH, by default its stand-in in stubs/bin)
   * through its registered run configuration on the folder (Directory scope) or the configuration file (Configuration file scope),
   * with php on PATH, and prints the test tree as phpunit does.
   */
  int testFramework(String command, List<String> args) {
    if (args.isEmpty() || args.size() > 2) { out.println("usage: " + command + " DIR|CONFIGURATION [TOOL_PATH]"); return 2; }
    // The run configuration type's id, the framework type's class and the tool's executable name.
    String[] framework = switch (command) {
      case "behat" -> new String[]{"PhpBehatConfigurationType", "com.jetbrains.php.behat.BehatFrameworkType", "behat"};
      case "codeception" -> new String[]{"CodeceptionConfigurationType", "com.jetbrains.php.codeception.CodeceptionFrameworkType", "codecept"};
      default -> new String[]{"PhpSpecConfigurationType", "com.jetbrains.php.phpspec.PhpSpecFrameworkType", "phpspec"};
    };
    ConfigurationType type = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals(framework[0])).findFirst().orElse(null);
    if (type == null) { out.println("no run configuration type " + framework[0] + " is registered"); return 1; }
    String php = findOnPath("php");
    if (php == null) { out.println("no php on PATH"); return 3; }
    File target = new File(args.get(0)).getAbsoluteFile();
    try {
      useInterpreter(php);
      // The framework's local configuration with the tool's path, as its settings page makes it.
      Object frameworkType = callOn(Class.forName(framework[1]), null, "getInstance");
      Object toolConfiguration = Class.forName("com.jetbrains.php.testFramework.PhpTestFrameworkConfigurationIml")
        .getConstructor(Class.forName("com.jetbrains.php.testFramework.PhpTestFrameworkType")).newInstance(frameworkType);
      call(toolConfiguration, "setExecutablePath", new File(args.size() > 1 ? args.get(1) : "stubs/bin/" + framework[2]).getAbsolutePath());
      Class<?> managerClass = Class.forName("com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager");
      call(callOn(managerClass, null, "getInstance", project), "setLocalConfig", frameworkType, toolConfiguration);

      RunnerAndConfigurationSettings runSettings = RunManager.getInstance(project).createConfiguration(target.getName(), type.getConfigurationFactories()[0]);
      Object configurationSettings = call(runSettings.getConfiguration(), "getSettings");
      Object runner = call(configurationSettings, "getRunnerSettings");
      String scopes = "com.jetbrains.php.testFramework.run.PhpTestRunnerSettings$Scope";
      if (target.isDirectory() || !target.getName().contains(".")) {
        call(runner, "setScope", enumValue(scopes, "Directory"));
        call(runner, "setDirectoryPath", target.getPath());
      }
      else {
        call(runner, "setScope", enumValue(scopes, "ConfigurationFile"));
        call(runner, "setUseAlternativeConfigurationFile", true);
        call(runner, "setConfigurationFilePath", target.getPath());
      }
      call(call(call(configurationSettings, "getCommandLineSettings"), "getInterpreterSettings"), "setInterpreterName", "PHP");
      runSettings.getConfiguration().checkConfiguration();
      return runAndPrint(runSettings, false);
    }
    catch (Exception e) {
      out.println("cannot run " + command + ": " + cause(e));
      return 1;
    }
  }

  /**
   * Runs the test run configuration (with the coverage executor and runner when asked, else the registered runner or a plain run)
   * and prints the test tree its console built, the totals and, with coverage, each file's coverage. Exit 0 when every test passed.
   */
  private int runAndPrint(RunnerAndConfigurationSettings runSettings, boolean coverage) throws Exception {
    RunConfiguration configuration = runSettings.getConfiguration();
    Executor executor = coverage ? Executor.EXECUTOR_EXTENSION_NAME.getExtensionList().stream()
      .filter(e -> e.getId().equals(CoverageExecutor.EXECUTOR_ID)).findFirst().orElse(null) : DefaultRunExecutor.getRunExecutorInstance();
    if (executor == null) { out.println("no coverage executor is registered"); return 1; }
    ProgramRunner<?> programRunner = ProgramRunner.getRunner(executor.getId(), configuration);
    if (coverage && programRunner == null) { out.println("no program runner runs PHPUnit with coverage"); return 1; }
    SMTRunnerConsoleView console;
    ProcessHandler handler;
    if (programRunner != null) {
      programRunner.execute(new ExecutionEnvironment(executor, programRunner, runSettings, project));
      RunContentDescriptor descriptor = RunContentManager.getInstance(project).getSelectedContent();
      if (descriptor == null || descriptor.getProcessHandler() == null) { out.println("nothing was started"); return 1; }
      console = descriptor.getExecutionConsole() instanceof SMTRunnerConsoleView c ? c : null;
      handler = descriptor.getProcessHandler();
    }
    else {
      RunProfileState state = configuration.getState(executor, new ExecutionEnvironment(executor, new PlainRunner(), runSettings, project));
      ExecutionResult result = state == null ? null : state.execute(executor, new PlainRunner());
      if (result == null || result.getProcessHandler() == null) { out.println("nothing was started"); return 1; }
      console = result.getExecutionConsole() instanceof SMTRunnerConsoleView c ? c : null;
      handler = result.getProcessHandler();
      handler.startNotify();
    }
    handler.waitFor();
    if (console == null) { out.println("the run has no test console"); return 1; }
    SMTestProxy.SMRootTestProxy root = console.getResultsViewer().getRoot();
    for (SMTestProxy child : root.getChildren()) printTree(child, "");
    int[] counts = new int[4];
    count(root, counts);
    out.println(counts[0] + " passed, " + counts[1] + " failed, " + counts[2] + " ignored (exit code " + handler.getExitCode() + ")");
    if (!root.isTestsReporterAttached()) out.println(console.getText().trim());
    if (coverage) printCoverage();
    return counts[1] == 0 && root.isTestsReporterAttached() ? 0 : 1;
  }

  private void printTree(SMTestProxy test, String indent) {
    String state = switch (test.getState()) {
      case PASSED -> "passed";
      case FAILED -> "FAILED";
      case ERROR -> "ERROR";
      case IGNORED -> "ignored";
      default -> test.getState().name().toLowerCase();
    };
    out.println(indent + test.getName() + (test.isSuite() ? "" : " [" + state + "]"));
    if (test.getErrorMessage() != null && !test.isSuite()) out.println(indent + "    " + test.getErrorMessage().trim().replace("\n", "\n" + indent + "    "));
    for (SMTestProxy child : test.getChildren()) printTree(child, indent + "  ");
  }

  private static void count(SMTestProxy test, int[] counts) {
    if (!test.isSuite()) counts[test.isDefect() ? 1 : test.isIgnored() ? 2 : 0]++;
    for (SMTestProxy child : test.getChildren()) count(child, counts);
  }

  /**
   * Each file of the shown suite with its covered and total lines, and each folder holding them with the coverage text the engine's
   * annotator gives it (a file's own text needs its PSI, which PHP files under the refused licence check do not have).
   */
  private void printCoverage() {
    CoverageDataManager manager = CoverageDataManager.getInstance(project);
    CoverageSuitesBundle bundle = manager.getCurrentSuitesBundle();
    ProjectData data = bundle == null ? null : bundle.getCoverageData();
    if (data == null) { out.println("no coverage data"); return; }
    var annotator = bundle.getCoverageEngine().getCoverageAnnotator(project);
    out.println("coverage (" + bundle.getPresentableName() + "):");
    Map<String, String> folders = new TreeMap<>();
    for (String path : new TreeMap<>(data.getClasses()).keySet()) {
      var file = LocalFileSystem.getInstance().findFileByPath(path);
      var psi = file == null ? null : PsiManager.getInstance(project).findFile(file);
      String text = psi == null ? null : annotator.getFileCoverageInformationString(psi, bundle, manager);
      if (text == null && annotator instanceof com.intellij.coverage.SimpleCoverageAnnotator simple) {
        var info = simple.getFileCoverageInfo(path, data);
        text = info == null ? "not in the report" : info.coveredLineCount + " of " + info.totalLineCount + " lines covered";
      }
      out.println("  " + path + ": " + text);
      var folder = file == null ? null : PsiManager.getInstance(project).findDirectory(file.getParent());
      if (folder != null) folders.putIfAbsent(folder.getVirtualFile().getPath(), annotator.getDirCoverageInformationString(folder, bundle, manager));
    }
    folders.forEach((path, text) -> out.println("  " + path + "/: " + (text == null ? "no lines covered" : text)));
  }

  /**
   * tool FILE.xml [COMMAND ARGS...]: loads a command-line tool description into the project's tools as the tool settings do
   * (through the registered data service) and lists the tool's commands; with a command, the registered Run Anything provider
   * that takes "ALIAS COMMAND ARGS" runs it and its output is printed.
   */
  int tool(List<String> args) {
    if (args.isEmpty()) { out.println("usage: tool FILE.xml [COMMAND ARGS...]"); return 2; }
    File file = new File(args.get(0)).getAbsoluteFile();
    try {
      org.jdom.Element root = com.intellij.openapi.util.JDOMUtil.load(java.nio.file.Files.readString(file.toPath()));
      Class<?> serviceClass = Class.forName("com.jetbrains.php.framework.data.FrameworkDataService");
      Object description = callOn(serviceClass, null, "readFromElement", root, file.getName());
      Object service = project.getService(serviceClass);
      if (service == null) { out.println("no command-line tool service is registered"); return 1; }
      List<Object> tools = new ArrayList<>((List<?>)call(service, "cloneData"));
      tools.add(Class.forName("com.jetbrains.php.framework.data.FrameworkDataService$FrameworkFileData")
                  .getConstructor(description.getClass(), String.class, String.class, boolean.class)
                  .newInstance(description, null, file.getName(), true));
      call(service, "loadChanged", tools);
      String alias = (String)call(description, "getAlias");
      out.println(call(description, "getName") + " (alias " + alias + ", runs " + call(description, "getInvokeText") + ")");
      for (Object command : (List<?>)call(service, "getCommands")) {
        if (String.valueOf(call(command, "getAliasedBasicText")).startsWith(alias + " ")) out.println("  " + call(command, "getAliasedBasicText"));
      }
      if (args.size() == 1) return 0;
      String line = alias + " " + String.join(" ", args.subList(1, args.size()));
      DataContext context = key -> CommonDataKeys.PROJECT.is(key) ? project
                                 : CommonDataKeys.VIRTUAL_FILE.is(key) ? project.getBaseDir()
                                 : RunAnythingAction.EXECUTOR_KEY.is(key) ? DefaultRunExecutor.getRunExecutorInstance() : null;
      for (RunAnythingProvider<?> provider : RunAnythingProvider.EP_NAME.getExtensionList()) {
        if (provider.findMatchingValue(context, line) == null) continue;
        RunContentDescriptor before = RunContentManager.getInstance(project).getSelectedContent();
        execute(provider, context, line);
        RunContentDescriptor descriptor = RunContentManager.getInstance(project).getSelectedContent();
        if (descriptor == null || descriptor == before || descriptor.getProcessHandler() == null) { out.println("nothing was started for: " + line); return 1; }
        descriptor.getProcessHandler().waitFor();
        if (descriptor.getExecutionConsole() instanceof ConsoleViewImpl console) out.print(console.getText());
        Integer code = descriptor.getProcessHandler().getExitCode();
        return code != null && code == 0 ? 0 : 1;
      }
      out.println("no command-line tool takes: " + line);
      return 1;
    }
    catch (Exception e) {
      String cause = cause(e);
      out.println((cause.contains("needs a licensed edition") ? "stopped at the licence check: " : "cannot use the command-line tool: ") + cause);
      return 1;
    }
  }

  @SuppressWarnings("unchecked")
  private static <V> void execute(RunAnythingProvider<V> provider, DataContext context, String line) {
    provider.execute(context, provider.findMatchingValue(context, line));
  }

  /** Adds php as the local interpreter "PHP" and makes it the project's interpreter. */
  void useInterpreter(String php) throws ReflectiveOperationException {
    Object interpreter = Class.forName("com.jetbrains.php.config.interpreters.PhpInterpreter").getConstructor().newInstance();
    call(interpreter, "setName", "PHP");
    call(interpreter, "setHomePath", php);
    Object manager = project.getService(Class.forName("com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl"));
    if (call(manager, "findInterpreter", "PHP") == null) call(manager, "addInterpreter", interpreter);
    Object facade = project.getService(Class.forName("com.jetbrains.php.config.PhpProjectConfigurationFacade"));
    call(call(facade, "getProjectConfiguration"), "setInterpreterName", "PHP");
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object enumValue(String enumClass, String name) throws ClassNotFoundException {
    return Enum.valueOf((Class<Enum>)Class.forName(enumClass), name);
  }

  static String findOnPath(String name) {
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String folder : path.split(File.pathSeparator)) {
      File file = new File(folder, name);
      if (file.isFile() && file.canExecute()) return file.getAbsolutePath();
    }
    return null;
  }



  private static String cause(Throwable e) {
    while ((e instanceof InvocationTargetException || e instanceof ExceptionInInitializerError || e.getClass() == RuntimeException.class) && e.getCause() != null) {
      e = e.getCause();
    }
    return e.toString();
  }

  /** The plain run the IDE does when no registered runner takes the configuration: the state is executed and its process started. */
  static final class PlainRunner implements ProgramRunner<com.intellij.execution.configurations.RunnerSettings> {
    @Override
    public @NotNull String getRunnerId() { return "HostPlainTestRunner"; }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull com.intellij.execution.configurations.RunProfile profile) { return true; }

    @Override
    public void execute(@NotNull ExecutionEnvironment environment) throws com.intellij.execution.ExecutionException {
      RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
      ExecutionResult result = state != null ? state.execute(environment.getExecutor(), this) : null;
      if (result != null && result.getProcessHandler() != null) result.getProcessHandler().startNotify();
    }
  }
}
