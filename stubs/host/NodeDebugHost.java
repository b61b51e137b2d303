// The host example's node-debug command: debugs a JavaScript file with Node.js through the registered Node.js run configuration type,
// debug runner and JavaScript line breakpoint type, and prints what a user would see at each stop.
package host;

import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.frame.XStackFrame;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class NodeDebugHost {
  private static final String NODE_TYPE_ID = "NodeJSConfigurationType";
  private static final String JS_LINE_BREAKPOINT_TYPE_ID = "javascript";
  private static final long WAIT_SECONDS = 30;

  private final Project project;
  private final PrintStream out;

  NodeDebugHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /** node-debug FILE.js [--break [FILE:]LINE]... [--eval EXPR]... */
  int debug(List<String> args) throws Exception {
    if (args.isEmpty()) { out.println("usage: node-debug FILE.js [--break [FILE:]LINE]... [--eval EXPR]..."); return 2; }
    File script = new File(args.get(0)).getAbsoluteFile();
    List<String> breaks = new ArrayList<>(), evals = new ArrayList<>();
    for (int i = 1; i + 1 < args.size(); i += 2) {
      switch (args.get(i)) {
        case "--break" -> breaks.add(args.get(i + 1));
        case "--eval" -> evals.add(args.get(i + 1));
        default -> { out.println("unknown option " + args.get(i)); return 2; }
      }
    }
    XLineBreakpointType<XBreakpointProperties> lineType = findLineBreakpointType();
    if (lineType == null) { out.println("no line breakpoint type '" + JS_LINE_BREAKPOINT_TYPE_ID + "' is registered"); return 1; }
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

    ConfigurationType type = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals(NODE_TYPE_ID)).findFirst().orElse(null);
    if (type == null) { out.println("no run configuration type " + NODE_TYPE_ID + " is registered"); return 1; }
    RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration(script.getName(), type.getConfigurationFactories()[0]);
    RunConfiguration configuration = settings.getConfiguration();
    Element element = new Element("configuration");
    element.setAttribute("path", script.getPath());
    configuration.readExternal(element);
    RunManager.getInstance(project).addConfiguration(settings);

    Executor executor = DefaultDebugExecutor.getDebugExecutorInstance();
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    if (runner == null) { out.println("no debug runner is registered for " + configuration.getName()); return 1; }
    runner.execute(new ExecutionEnvironment(executor, runner, settings, project));

    XDebugSession session = waitForSession();
    if (session == null) { out.println("no debug session was started"); return 1; }
    CountDownLatch stopped = new CountDownLatch(1);
    Runnable onPause = () -> CompletableFuture.runAsync(() -> {
      printStop(session, evals);
      session.resume();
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
    ConsoleView console = session.getConsoleView();
    if (console instanceof ConsoleViewImpl view) {
      for (String line : view.getText().split("\n")) if (!line.isBlank()) out.println("console: " + line);
    }
    out.println("session ended");
    return 0;
  }

  private @Nullable XLineBreakpointType<XBreakpointProperties> findLineBreakpointType() {
    for (XBreakpointType<?, ?> type : XBreakpointType.EXTENSION_POINT_NAME.getExtensionList()) {
      if (type instanceof XLineBreakpointType && type.getId().equals(JS_LINE_BREAKPOINT_TYPE_ID)) {
        @SuppressWarnings("unchecked") XLineBreakpointType<XBreakpointProperties> lineType = (XLineBreakpointType<XBreakpointProperties>)type;
        return lineType;
      }
    }
    return null;
  }

  private @Nullable XDebugSession waitForSession() throws InterruptedException {
    for (int i = 0; i < WAIT_SECONDS * 10; i++) {
      XDebugSession[] sessions = XDebuggerManager.getInstance(project).getDebugSessions();
      if (sessions.length > 0) return sessions[sessions.length - 1];
      Thread.sleep(100);
    }
    return null;
  }

  /** Prints the position, the frames, the top frame's variables and the value of each expression. */
  private void printStop(XDebugSession session, List<String> evals) {
    XSourcePosition position = session.getCurrentPosition();
    out.println("stopped at " + (position == null ? "?" : position.getFile().getName() + ":" + (position.getLine() + 1)));
    List<XStackFrame> list = DebugHost.activeFrames(session);
    if (list == null) return;
    for (int i = 0; i < list.size(); i++) {
      XStackFrame frame = list.get(i);
      StringBuilder text = new StringBuilder();
      frame.customizePresentation(new ColoredTextContainer() {
        @Override public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) { text.append(text.isEmpty() ? "" : " ").append(fragment); }
        @Override public void setIcon(@Nullable Icon icon) { }
      });
      out.println("  frame " + i + ": " + text);
      if (i == 0) DebugHost.printChildren(out, frame::computeChildren, "    ");
    }
    DebugHost.printEvaluations(out, session, evals, position);
  }
}
