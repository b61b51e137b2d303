// The host example's run commands: PHP interpreters, PHP script run configurations and Composer, reached through the registered
// services, configuration types and the project's classes by name, as the IDE does when it loads them from the descriptor.
package host;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class RunHost {
  private static final String PHP_SCRIPT_TYPE_ID = "PhpLocalRunConfigurationType";
  private static final String SSH_PREFIX = "ssh://";
  private final Project project;
  private final PrintStream out;

  RunHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /** php-interpreter PATH...: adds each path as a local interpreter and prints what the project detects on it. */
  int interpreters(List<String> args) {
    List<String> paths = new ArrayList<>();
    String key = keyOption(args, paths);
    if (paths.isEmpty()) { out.println("usage: php-interpreter PATH... | ssh://USER@HOST:PORT/PATH --key FILE"); return 2; }
    int rc = 0;
    for (String path : paths) {
      try {
        Object interpreter = path.startsWith(SSH_PREFIX) ? addRemoteInterpreter(path, key) : addInterpreter(path, new File(path).getName() + " (" + path + ")");
        Object info = callOn(Class.forName("com.jetbrains.php.config.phpInfo.PhpInfoUtil"), null, "getPhpInfo", project, interpreter, null);
        if (info == null) {
          out.println(path + ": not a PHP interpreter (no phpinfo could be read)");
          rc = 1;
          continue;
        }
        out.println(path + ": PHP " + call(info, "getVersion"));
        out.println("  configuration file: " + call(info, "getConfigurationFile"));
        @SuppressWarnings("unchecked") List<String> extensions = new ArrayList<>((Collection<String>)call(info, "getLoadedExtensions"));
        extensions.sort(String.CASE_INSENSITIVE_ORDER);
        out.println("  extensions (" + extensions.size() + "): " + String.join(", ", extensions));
        @SuppressWarnings("unchecked") List<String> includePath = (List<String>)call(info, "getIncludePath");
        out.println("  include path: " + String.join(call(info, "getPathSeparator").toString(), includePath));
      }
      catch (ReflectiveOperationException | IllegalArgumentException e) {
        out.println(path + ": failed: " + cause(e));
        rc = 1;
      }
    }
    return rc;
  }

  /** Takes "--key FILE" out of the arguments (the rest go to rest) and returns the file, or null. */
  private static String keyOption(List<String> args, List<String> rest) {
    String key = null;
    for (int i = 0; i < args.size(); i++) {
      if (args.get(i).equals("--key") && i + 1 < args.size()) key = args.get(++i);
      else rest.add(args.get(i));
    }
    return key;
  }

  /**
   * Adds an interpreter reached over SSH as the IDE reads one from its settings: the interpreter entry with the ssh:// home and
   * its remote data (host, port, user, key) goes through the interpreters serializer, which hands it to the registered remote
   * interpreter manager.
   */
  private Object addRemoteInterpreter(String fullPath, String keyFile) throws ReflectiveOperationException {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("ssh://(?:([^@/]+)@)?([^:/]+)(?::(\\d+))?(/.*)").matcher(fullPath);
    if (!m.matches()) throw new IllegalArgumentException("not an interpreter path ssh://USER@HOST:PORT/PATH: " + fullPath);
    String user = m.group(1) != null ? m.group(1) : System.getProperty("user.name");
    String port = m.group(3) != null ? m.group(3) : "22";
    Element remoteData = new Element("remote_data")
      .setAttribute("INTERPRETER_PATH", m.group(4))
      .setAttribute("HOST", m.group(2))
      .setAttribute("PORT", port)
      .setAttribute("USERNAME", user)
      .setAttribute("AUTH_TYPE", keyFile != null ? "KEY_PAIR" : "OPEN_SSH");
    if (keyFile != null) remoteData.setAttribute("PRIVATE_KEY_FILE", new File(keyFile).getAbsolutePath());
    String name = "Remote PHP (" + user + "@" + m.group(2) + ":" + port + m.group(4) + ")";
    Element interpreterElement = new Element("interpreter").setAttribute("name", name)
      .setAttribute("home", SSH_PREFIX + user + "@" + m.group(2) + ":" + port + m.group(4)).addContent(remoteData);
    Element state = new Element("component").addContent(new Element("interpreters").addContent(interpreterElement));
    @SuppressWarnings("unchecked") List<Object> loaded = (List<Object>)callOn(
      Class.forName("com.jetbrains.php.config.interpreters.PhpInterpretersSerializer"), null, "deserialize", project, state);
    Object interpreter = loaded.get(0);
    Object data = call(interpreter, "getPhpSdkAdditionalData");
    if (!(data instanceof com.intellij.remote.RemoteSdkAdditionalData)) {
      throw new IllegalArgumentException("no remote interpreter support is registered (got " + data.getClass().getSimpleName() + ")");
    }
    return saveInterpreter(project, interpreter);
  }

  /** Saves the interpreter as the interpreters page does: a saved one of its name takes its home and settings (keeping its id), else it is added. */
  static Object saveInterpreter(Project project, Object interpreter) throws ReflectiveOperationException {
    Object manager = project.getService(Class.forName("com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl"));
    Object saved = call(manager, "findInterpreter", call(interpreter, "getName"));
    if (saved == null) call(manager, "addInterpreter", saved = interpreter);
    call(saved, "setHomePath", call(interpreter, "getHomePath"));
    call(saved, "setPhpSdkAdditionalData", call(interpreter, "getPhpSdkAdditionalData"));
    return saved;
  }

  /** run FILE [ARGS...]: runs the script through a PHP script run configuration with the local interpreter (php on PATH) and prints its output. */
  int run(List<String> allArgs, java.io.InputStream in) {
    List<String> args = new ArrayList<>();
    String key = keyOption(allArgs, args);
    String remote = args.size() > 1 && args.get(0).equals("--interpreter") ? args.get(1) : null;
    if (remote != null) args = args.subList(2, args.size());
    if (args.isEmpty()) { out.println("usage: run [--interpreter ssh://USER@HOST:PORT/PATH --key FILE] FILE [ARGS...]"); return 2; }
    ConfigurationType type = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals(PHP_SCRIPT_TYPE_ID)).findFirst().orElse(null);
    if (type == null) { out.println("no run configuration type " + PHP_SCRIPT_TYPE_ID + " is registered"); return 1; }
    try {
      String interpreterName = "PHP";
      if (remote != null) {
        interpreterName = (String)call(addRemoteInterpreter(remote, key), "getName");
      }
      else {
        String php = findOnPath("php");
        if (php == null) { out.println("no php on PATH"); return 1; }
        addInterpreter(php, "PHP");
      }
      Object facade = project.getService(Class.forName("com.jetbrains.php.config.PhpProjectConfigurationFacade"));
      call(call(facade, "getProjectConfiguration"), "setInterpreterName", interpreterName);

      ConfigurationFactory factory = type.getConfigurationFactories()[0];
      RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration(new File(args.get(0)).getName(), factory);
      RunConfiguration configuration = settings.getConfiguration();
      Element element = new Element("configuration");
      element.setAttribute("path", new File(args.get(0)).getAbsolutePath());
      if (args.size() > 1) element.setAttribute("scriptParameters", com.intellij.util.execution.ParametersListUtil.join(args.subList(1, args.size())));
      configuration.readExternal(element);
      configuration.checkConfiguration();

      Executor executor = DefaultRunExecutor.getRunExecutorInstance();
      ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
      ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner != null ? runner : new PlainRunner(), settings, project);
      RunProfileState state = configuration.getState(executor, environment);
      if (state == null) { out.println("the configuration has nothing to run"); return 1; }
      ExecutionResult result = state.execute(executor, environment.getRunner());
      if (result == null || result.getProcessHandler() == null) { out.println("nothing was started"); return 1; }
      handInput(in, result.getProcessHandler());
      Integer code = runToEnd(result.getProcessHandler(), printing());
      out.println("exit code " + code);
      return code != null && code == 0 ? 0 : 1;
    }
    catch (Exception e) {
      out.println("cannot run " + args.get(0) + ": " + cause(e));
      return 1;
    }
  }

  /** composer DIR ARGS...: runs Composer (composer on PATH) in the folder through the project's Composer execution and prints its output. */
  int composer(List<String> allArgs) {
    List<String> args = new ArrayList<>();
    String key = keyOption(allArgs, args);
    String remote = null;
    String remoteComposer = "composer";
    List<String> mappings = new ArrayList<>();
    while (args.size() > 1 && args.get(0).startsWith("--")) {
      String option = args.remove(0);
      String value = args.remove(0);
      if (option.equals("--interpreter")) remote = value;
      else if (option.equals("--composer")) remoteComposer = value;
      else if (option.equals("--map")) mappings.add(value);
      else { out.println("unknown option " + option); return 2; }
    }
    if (args.size() < 2) {
      out.println("usage: composer [--interpreter ssh://USER@HOST:PORT/PATH --key FILE [--composer PATH] [--map LOCAL=REMOTE]...] DIR COMMAND [ARGS...]");
      return 2;
    }
    try {
      Object execution = remote != null ? remoteComposerExecution(remote, key, remoteComposer, mappings) : null;
      if (remote != null && execution == null) { out.println("no Composer execution through a remote interpreter is registered"); return 1; }
      String composer = remote != null ? remoteComposer : findOnPath("composer");
      if (composer == null) { out.println("no composer on PATH"); return 1; }
      if (execution == null) execution = Class.forName("com.jetbrains.php.composer.execution.executable.ExecutableComposerExecution")
        .getConstructor(String.class).newInstance(composer);
      Object runner = Class.forName("com.jetbrains.php.composer.actions.ComposerCommandRunner")
        .getConstructors()[0].newInstance(execution, project, new File(args.get(0)).getAbsolutePath(), new EmptyProgressIndicator());
      List<String> command = new ArrayList<>(args.subList(1, args.size()));
      Object result = call(runner, "runCommand", command, printing());
      Object exitCode = result.getClass().getField("exitCode").get(result);
      Object exception = result.getClass().getField("myException").get(result);
      if (exception != null) out.println("failed: " + consoleText((Throwable)exception));
      out.println("exit code " + exitCode);
      return Integer.valueOf(0).equals(exitCode) ? 0 : 1;
    }
    catch (Exception e) {
      out.println("composer failed: " + cause(e));
      return 1;
    }
  }

  /**
   * The Composer execution through the remote interpreter as the registered execution providers read it from settings
   * (&lt;interpreter name=... composer=.../&gt;), with the interpreter's path mappings LOCAL=REMOTE kept where the IDE keeps them.
   */
  private Object remoteComposerExecution(String remote, String key, String composerPath, List<String> mappings) throws ReflectiveOperationException {
    Object interpreter = addRemoteInterpreter(remote, key);
    com.intellij.util.PathMappingSettings settings = new com.intellij.util.PathMappingSettings();
    for (String mapping : mappings) {
      int eq = mapping.indexOf('=');
      if (eq <= 0) throw new IllegalArgumentException("a mapping is LOCAL=REMOTE: " + mapping);
      settings.add(new File(mapping.substring(0, eq)).getAbsolutePath(), mapping.substring(eq + 1));
    }
    com.intellij.remote.RemoteMappingsManager.getInstance(project)
      .setForServer(new com.intellij.remote.RemoteMappingsManager.Mappings("php", (String)call(interpreter, "getId"), settings));
    Element element = new Element("interpreter").setAttribute("name", (String)call(interpreter, "getName")).setAttribute("composer", composerPath);
    for (Object provider : com.intellij.openapi.extensions.ExtensionPointName.create("com.jetbrains.php.composer.execProvider").getExtensionList()) {
      Object execution = call(provider, "loadExecution", element);
      if (execution != null) return execution;
    }
    return null;
  }

  /** The message of a failure as the console shows it: a Composer failure's text pieces (their links as plain text), else its message. */
  private static String consoleText(Throwable e) {
    try {
      java.lang.reflect.Field field = e.getClass().getDeclaredField("myText");
      field.setAccessible(true);
      StringBuilder text = new StringBuilder();
      for (Object piece : (List<?>)field.get(e)) text.append(((com.intellij.openapi.util.Pair<?, ?>)piece).getFirst());
      return text.toString();
    }
    catch (ReflectiveOperationException | ClassCastException ignored) {
      return e.getMessage();
    }
  }

  /** Adds a local interpreter with the path to the project's interpreters and returns it. */
  private Object addInterpreter(String path, String name) throws ReflectiveOperationException {
    Class<?> interpreterClass = Class.forName("com.jetbrains.php.config.interpreters.PhpInterpreter");
    Object interpreter = interpreterClass.getConstructor().newInstance();
    call(interpreter, "setName", name);
    call(interpreter, "setHomePath", path);
    return saveInterpreter(project, interpreter);
  }

  private ProcessListener printing() {
    return new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (outputType != ProcessOutputTypes.SYSTEM) out.print(event.getText());
      }
    };
  }

  /** Hands the command's standard input to the process as it is read (a line at a time from a terminal), as the IDE's console hands it what is typed, and closes the process's input at its end. */
  static void handInput(java.io.InputStream in, ProcessHandler handler) {
    java.io.OutputStream input = handler.getProcessInput();
    if (input == null) return;
    // a run in the background of a terminal is not stopped (SIGTTIN) for reading it before the script asks: the read fails and the script's input ends
    if (com.intellij.openapi.util.SystemInfo.isUnix) sun.misc.Signal.handle(new sun.misc.Signal("TTIN"), sun.misc.SignalHandler.SIG_IGN);
    Thread thread = new Thread(() -> { try (input) {
      byte[] read = new byte[8192];
      for (int n; (n = in.read(read)) >= 0; input.flush()) input.write(read, 0, n);
    } catch (java.io.IOException ignored) { } }, "standard input");
    thread.setDaemon(true);
    thread.start();
  }

  private static Integer runToEnd(ProcessHandler handler, ProcessListener listener) {
    handler.addProcessListener(listener);
    handler.startNotify();
    handler.waitFor();
    return handler.getExitCode();
  }

  private static String findOnPath(String name) {
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String folder : path.split(File.pathSeparator)) {
      File file = new File(folder, name);
      if (file.isFile() && file.canExecute()) return file.getAbsolutePath();
    }
    return null;
  }

  static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
    return callOn(target.getClass(), target, name, args);
  }

  /** Calls the public method of that name whose parameters take the arguments. */
  static Object callOn(Class<?> type, Object target, String name, Object... args) throws ReflectiveOperationException {
    for (Method method : type.getMethods()) {
      if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
      Class<?>[] parameters = method.getParameterTypes();
      boolean fits = true;
      for (int i = 0; i < args.length && fits; i++) {
        fits = args[i] == null ? !parameters[i].isPrimitive() : wrap(parameters[i]).isInstance(args[i]);
      }
      if (fits) return method.invoke(target, args);
    }
    throw new NoSuchMethodException(type.getName() + "." + name);
  }

  private static Class<?> wrap(Class<?> type) {
    if (type == int.class) return Integer.class;
    if (type == boolean.class) return Boolean.class;
    if (type == long.class) return Long.class;
    return type;
  }

  private static String cause(Throwable e) {
    while ((e instanceof java.lang.reflect.InvocationTargetException || e instanceof ExceptionInInitializerError) && e.getCause() != null) {
      e = e.getCause();
    }
    return e.toString();
  }

  /** The plain run the IDE does when no registered runner takes the configuration: the state is executed and its process started. */
  private static final class PlainRunner implements ProgramRunner<com.intellij.execution.configurations.RunnerSettings> {
    @Override
    public @NotNull String getRunnerId() { return "HostPlainRunner"; }

    /**
     * Takes every executor and every configuration, where the platform's default run runner takes
     * only the Run executor.
     */
    @Override
    public boolean canRun(@NotNull String executorId, @NotNull com.intellij.execution.configurations.RunProfile profile) { return true; }

    /**
     * Starts the process and keeps nothing else of the result: no console or run tab is opened, as
     * the platform's default runner does, so output is seen only through listeners added to the
     * process handler.
     */
    @Override
    public void execute(@NotNull ExecutionEnvironment environment) throws com.intellij.execution.ExecutionException {
      RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
      ExecutionResult result = state != null ? state.execute(environment.getExecutor(), this) : null;
      if (result != null && result.getProcessHandler() != null) result.getProcessHandler().startNotify();
    }
  }
}
