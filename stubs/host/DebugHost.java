// The host example's debug command: runs a PHP script under the project's debugger through the registered run configuration
// type, debug runner and breakpoint type, and prints what a user would see at each stop.
package host;

import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.intellij.ui.SimpleTextAttributes;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class DebugHost {
  private static final String PHP_SCRIPT_TYPE_ID = "PhpLocalRunConfigurationType";
  private static final String PHP_LINE_BREAKPOINT_TYPE_ID = "php";
  private static final long WAIT_SECONDS = 30;

  private final Project project;
  private final PrintStream out;

  DebugHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /** --port N sets the project's Xdebug port as the Debug settings page does: what is not a port is refused (printed) and not kept. */
  static boolean setXdebugPort(Project project, String text, PrintStream out) {
    try {
      com.jetbrains.php.debug.PhpProjectDebugConfiguration.getInstance(project).getState()
        .setXDebugDebugPorts(new ArrayList<>(List.of(com.jetbrains.php.debug.PhpDebugConfigurable.parsePort(text))));
      return true;
    }
    catch (com.intellij.openapi.options.ConfigurationException e) { out.println(e.getMessage()); return false; }
  }

  /** debug FILE [--port N] [--break [FILE:]LINE]... [--eval EXPR]... */
  int debug(List<String> args, java.io.InputStream in) throws Exception {
    if (args.isEmpty()) { out.println("usage: debug FILE [--port N] [--break [FILE:]LINE]... [--eval EXPR]..."); return 2; }
    File script = new File(args.get(0)).getAbsoluteFile();
    List<String> breaks = new ArrayList<>(), evals = new ArrayList<>();
    for (int i = 1; i + 1 < args.size(); i += 2) {
      switch (args.get(i)) {
        case "--port" -> { if (!setXdebugPort(project, args.get(i + 1), out)) return 2; }
        case "--break" -> breaks.add(args.get(i + 1));
        case "--eval" -> evals.add(args.get(i + 1));
        default -> { out.println("unknown option " + args.get(i)); return 2; }
      }
    }
    XLineBreakpointType<XBreakpointProperties> lineType = findLineBreakpointType();
    if (lineType == null) { out.println("no line breakpoint type '" + PHP_LINE_BREAKPOINT_TYPE_ID + "' is registered"); return 1; }
    for (String spec : breaks) {
      int colon = spec.lastIndexOf(':');
      File file = colon > 0 ? new File(spec.substring(0, colon)).getAbsoluteFile() : script;
      int line = Integer.parseInt(spec.substring(colon + 1));
      VirtualFile vf = LocalFileSystem.getInstance().refreshAndFindFileByPath(file.getPath());
      if (vf == null) { out.println("no file " + file); return 1; }
      boolean canPut = lineType.canPutAt(vf, line - 1, project);
      out.println("breakpoint " + vf.getName() + ":" + line + (canPut ? "" : " (no code on this line: not set)"));
      if (canPut) XDebuggerManager.getInstance(project).getBreakpointManager().addLineBreakpoint(lineType, vf.getUrl(), line - 1, null);
    }

    RunnerAndConfigurationSettings settings = createScriptConfiguration(script);
    if (settings == null) return 1;
    RunConfiguration configuration = settings.getConfiguration();
    configuration.checkConfiguration();
    Executor executor = DefaultDebugExecutor.getDebugExecutorInstance();
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    if (runner == null) { out.println("no debug runner is registered for " + configuration.getName()); return 1; }
    runner.execute(new ExecutionEnvironment(executor, runner, settings, project));

    XDebugSession session = waitForSession();
    if (session == null) { out.println("no debug session was started"); return 1; }
    if (session.getConsoleView() instanceof com.intellij.execution.impl.ConsoleViewImpl console && console.getProcessHandler() != null) RunHost.handInput(in, console.getProcessHandler());
    CountDownLatch stopped = new CountDownLatch(1);
    boolean[] steppedOver = {false};
    Runnable onPause = () -> CompletableFuture.runAsync(() -> {
      printStop(session, evals);
      // The first stop steps over one line; every later one resumes to the next breakpoint or the end.
      if (!steppedOver[0]) { steppedOver[0] = true; session.stepOver(false); }
      else session.resume();
    });
    session.addSessionListener(new XDebugSessionListener() {
      @Override
      public void sessionPaused() { onPause.run(); }

      @Override
      public void sessionStopped() { stopped.countDown(); }
    });
    if (session.isStopped()) stopped.countDown();
    else if (session.isSuspended()) onPause.run();
    if (!stopped.await(WAIT_SECONDS, TimeUnit.SECONDS)) { out.println("the script did not end in " + WAIT_SECONDS + "s"); session.stop(); return 1; }
    out.println("session ended");
    // What the script printed, as the debug console shows it once the process has finished.
    if (session.getConsoleView() instanceof com.intellij.execution.impl.ConsoleViewImpl console) {
      for (int i = 0; i < 50 && !console.getText().contains("Process finished"); i++) Thread.sleep(100);
      out.print(console.getText());
    }
    return 0;
  }

  private @Nullable XLineBreakpointType<XBreakpointProperties> findLineBreakpointType() {
    for (XBreakpointType<?, ?> type : XBreakpointType.EXTENSION_POINT_NAME.getExtensionList()) {
      if (type instanceof XLineBreakpointType && type.getId().equals(PHP_LINE_BREAKPOINT_TYPE_ID)) {
        @SuppressWarnings("unchecked") XLineBreakpointType<XBreakpointProperties> lineType = (XLineBreakpointType<XBreakpointProperties>)type;
        return lineType;
      }
    }
    return null;
  }

  /** A PHP script configuration for the file, run by the php on PATH with Xdebug as the interpreter's debugger. */
  private @Nullable RunnerAndConfigurationSettings createScriptConfiguration(File script) throws ReflectiveOperationException {
    ConfigurationType type = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals(PHP_SCRIPT_TYPE_ID)).findFirst().orElse(null);
    if (type == null) { out.println("no run configuration type " + PHP_SCRIPT_TYPE_ID + " is registered"); return null; }
    String php = System.getProperty("php.binary", "php");
    Class<?> interpreterClass = Class.forName("com.jetbrains.php.config.interpreters.PhpInterpreter");
    Object interpreter = interpreterClass.getConstructor().newInstance();
    call(interpreter, "setName", "PHP Xdebug");
    call(interpreter, "setHomePath", php.contains(File.separator) ? php : which(php));
    call(interpreter, "setDebuggerId", "php.debugger.XDebug");
    RunHost.saveInterpreter(project, interpreter);
    Object facade = project.getService(Class.forName("com.jetbrains.php.config.PhpProjectConfigurationFacade"));
    call(call(facade, "getProjectConfiguration"), "setInterpreterName", "PHP Xdebug");

    RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration(script.getName(), type.getConfigurationFactories()[0]);
    RunConfiguration configuration = settings.getConfiguration();
    Element element = new Element("configuration");
    element.setAttribute("path", script.getPath());
    configuration.readExternal(element);
    RunManager.getInstance(project).addConfiguration(settings);
    return settings;
  }

  private @Nullable XDebugSession waitForSession() throws InterruptedException {
    for (int i = 0; i < WAIT_SECONDS * 10; i++) {
      XDebugSession[] sessions = XDebuggerManager.getInstance(project).getDebugSessions();
      if (sessions.length > 0) return sessions[sessions.length - 1];
      Thread.sleep(100);
    }
    return null;
  }

  /** Prints the position, the frames with their variables and the value of each expression. */
  private void printStop(XDebugSession session, List<String> evals) {
    XSourcePosition position = session.getCurrentPosition();
    out.println("stopped at " + (position == null ? "?" : position.getFile().getName() + ":" + (position.getLine() + 1)));
    List<XStackFrame> list = activeFrames(session);
    if (list == null) return;
    for (int i = 0; i < list.size(); i++) {
      XStackFrame frame = list.get(i);
      XSourcePosition framePosition = frame.getSourcePosition();
      out.println("  frame " + i + ": " + (framePosition == null ? "?" : framePosition.getFile().getName() + ":" + (framePosition.getLine() + 1)));
      if (i == 0) printChildren(out, frame::computeChildren, "    ");
    }
    printEvaluations(out, session, evals, position);
  }

  /** The frames of the active execution stack, or null when the session is not suspended. */
  static @Nullable List<XStackFrame> activeFrames(XDebugSession session) {
    XSuspendContext context = session.getSuspendContext();
    XExecutionStack stack = context == null ? null : context.getActiveExecutionStack();
    if (stack == null) return null;
    CompletableFuture<List<XStackFrame>> frames = new CompletableFuture<>();
    stack.computeStackFrames(0, new XExecutionStack.XStackFrameContainer() {
      final List<XStackFrame> all = new ArrayList<>();
      @Override public void addStackFrames(@NotNull List<? extends XStackFrame> stackFrames, boolean last) { all.addAll(stackFrames); if (last) frames.complete(all); }
      @Override public void errorOccurred(@NotNull String errorMessage) { frames.complete(all); }
      @Override public boolean isObsolete() { return false; }
    });
    List<XStackFrame> list = frames.orTimeout(WAIT_SECONDS, TimeUnit.SECONDS).exceptionally(e -> List.of()).join();
    return list;
  }

  /** Evaluates each expression in the stopped frame, as the Evaluate dialog does, and prints the result. */
  static void printEvaluations(PrintStream out, XDebugSession session, List<String> evals, XSourcePosition position) {
    XDebuggerEvaluator evaluator = session.getDebugProcess().getEvaluator();
    for (String expression : evals) {
      CompletableFuture<String> result = new CompletableFuture<>();
      if (evaluator == null) result.complete("(no evaluator)");
      else evaluator.evaluate(expression, new XDebuggerEvaluator.XEvaluationCallback() {
        @Override public void evaluated(@NotNull XValue value) { result.complete(present(value)); }
        @Override public void errorOccurred(@NotNull String errorMessage) { result.complete("error: " + errorMessage); }
      }, position);
      out.println("  eval " + expression + " = " + result.orTimeout(WAIT_SECONDS, TimeUnit.SECONDS).exceptionally(e -> "(no answer)").join());
    }
  }

  interface ChildrenSource { void computeChildren(@NotNull XCompositeNode node); }

  static void printChildren(PrintStream out, ChildrenSource source, String indent) {
    CompletableFuture<XValueChildrenList> children = new CompletableFuture<>();
    XValueChildrenList collected = new XValueChildrenList();
    source.computeChildren(new XCompositeNode() {
      @Override public void addChildren(@NotNull XValueChildrenList list, boolean last) {
        for (int i = 0; i < list.size(); i++) collected.add(list.getName(i), list.getValue(i));
        if (last) children.complete(collected);
      }
      @Override public void setErrorMessage(@NotNull String errorMessage) { out.println(indent + "error: " + errorMessage); children.complete(collected); }
      @Override public void setErrorMessage(@NotNull String errorMessage, @Nullable XDebuggerTreeNodeHyperlink link) { setErrorMessage(errorMessage); }
      @Override public void setMessage(@NotNull String message, @Nullable Icon icon, @NotNull SimpleTextAttributes attributes, @Nullable XDebuggerTreeNodeHyperlink link) { }
      @Override public boolean isObsolete() { return false; }
    });
    XValueChildrenList list = children.orTimeout(WAIT_SECONDS, TimeUnit.SECONDS).exceptionally(e -> collected).join();
    for (int i = 0; i < list.size(); i++) out.println(indent + list.getName(i) + " = " + present(list.getValue(i)));
  }

  static String present(XValue value) {
    CompletableFuture<String> text = new CompletableFuture<>();
    value.computePresentation(new XValueNodeImpl(null, value) {
      @Override public void setPresentation(@Nullable Icon icon, @NotNull com.intellij.xdebugger.frame.presentation.XValuePresentation presentation, boolean hasChildren) {
        super.setPresentation(icon, presentation, hasChildren);
        String type = presentation.getType();
        text.complete(getRawValue() + (type == null ? "" : " (" + type + ")"));
      }
    }, XValuePlace.TREE);
    return text.orTimeout(WAIT_SECONDS, TimeUnit.SECONDS).exceptionally(e -> "(no value)").join();
  }

  private static String which(String name) {
    String path = System.getenv("PATH");
    if (path != null) {
      for (String folder : path.split(File.pathSeparator)) {
        File file = new File(folder, name);
        if (file.isFile() && file.canExecute()) return file.getAbsolutePath();
      }
    }
    return name;
  }

  private static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
    for (Method method : target.getClass().getMethods()) {
      if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
      return method.invoke(target, args);
    }
    throw new NoSuchMethodException(target.getClass().getName() + "." + name);
  }
}
