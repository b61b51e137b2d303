// The host example's ssh-console command: opens the SSH console through the registered action, as a user who picked the
// connection in the console's settings (an SSH configuration, or the project's remote PHP interpreter), types a command into the
// terminal and reads what it shows.
package host;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.remote.AuthType;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.util.xmlb.XmlSerializer;
import com.jediterm.terminal.TtyConnector;
import org.jdom.Element;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalView;

import javax.swing.SwingUtilities;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SshConsoleHost {
  private static final long TIMEOUT_MS = 30_000;
  private final Project project;
  private final PrintStream out;
  private volatile boolean dialogShown;

  SshConsoleHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /** ssh-console [--interpreter] ssh://USER@HOST:PORT[/PHP] --key FILE COMMAND...: prints what the terminal shows for the command. */
  int run(List<String> allArgs) {
    List<String> args = new ArrayList<>(allArgs);
    boolean viaInterpreter = args.remove("--interpreter");
    int keyAt = args.indexOf("--key");
    String key = keyAt >= 0 && keyAt + 1 < args.size() ? args.get(keyAt + 1) : null;
    if (key != null) args.subList(keyAt, keyAt + 2).clear();
    Matcher m = args.isEmpty() ? null : Pattern.compile("ssh://(?:([^@/]+)@)?([^:/]+)(?::(\\d+))?(/.*)?").matcher(args.get(0));
    if (m == null || !m.matches() || args.size() < 2 || (viaInterpreter && m.group(4) == null)) {
      out.println("usage: ssh-console [--interpreter] ssh://USER@HOST:PORT[/PHP] --key FILE COMMAND...");
      return 2;
    }
    String user = m.group(1) != null ? m.group(1) : System.getProperty("user.name");
    String host = m.group(2);
    String port = m.group(3) != null ? m.group(3) : "22";
    String command = String.join(" ", args.subList(1, args.size()));
    Handler dialogs = showDialogsAsText();
    try {
      if (viaInterpreter) {
        useRemoteInterpreter(user, host, port, m.group(4), key);
        chooseConnection("DEFAULT_SDK", null, null);
      }
      else {
        SshConfig config = SshConfigManager.getInstance(project).register(false, host, port, null, user,
                                                                          key != null ? AuthType.KEY_PAIR : AuthType.OPEN_SSH, null, null,
                                                                          false, false, key != null ? new File(key).getAbsolutePath() : null, null);
        chooseConnection("SSH_CONFIG", config.getName(), config.getId());
      }
      AnAction action = ActionManager.getInstance().getAction("RunSshConsole");
      if (action == null) { out.println("no SSH console action is registered"); return 1; }
      DataContext context = dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : null;
      AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.MAIN_MENU, null, context);
      action.update(event);
      if (!event.getPresentation().isEnabled()) { out.println("the SSH console action is not available"); return 1; }
      action.actionPerformed(event);

      ShellTerminalWidget widget = awaitSession();
      if (widget == null) { out.println("no terminal session was opened"); return 1; }
      TtyConnector connector = widget.getTtyConnector();
      out.println("session: " + connector.getName());
      connector.write(command + "\nexit\n");
      Thread waiter = new Thread(() -> {
        try {
          connector.waitFor();
        }
        catch (InterruptedException ignored) {
          // the wait is given up below
        }
      });
      waiter.setDaemon(true);
      waiter.start();
      waiter.join(TIMEOUT_MS);
      Thread.sleep(300);
      SwingUtilities.invokeAndWait(() -> { });
      out.print(plain(widget.getText()));
      if (waiter.isAlive()) { out.println("the remote shell did not end"); return 1; }
      return 0;
    }
    catch (Exception e) {
      out.println("ssh-console failed: " + e);
      return 1;
    }
    finally {
      java.util.logging.Logger.getLogger("").removeHandler(dialogs);
    }
  }

  /** Sets the console's connection as its settings page stores it (the project's options service, read from its saved state). */
  @SuppressWarnings("unchecked")
  private void chooseConnection(String type, String id, String additionalData) throws ReflectiveOperationException {
    PersistentStateComponent<Object> options = (PersistentStateComponent<Object>)project.getService(
      Class.forName("com.jetbrains.plugins.remotesdk.console.SshConsoleOptionsProvider"));
    Element state = new Element("State").addContent(option("myConnectionType", type));
    if (id != null) state.addContent(option("myConnectionId", id));
    if (additionalData != null) state.addContent(option("myAdditionalData", additionalData));
    options.loadState(XmlSerializer.deserialize(state, options.getState().getClass()));
  }

  private static Element option(String name, String value) {
    return new Element("option").setAttribute("name", name).setAttribute("value", value);
  }

  /** Adds the remote interpreter as the IDE reads one from its settings and makes it the project's interpreter. */
  private void useRemoteInterpreter(String user, String host, String port, String path, String key) throws ReflectiveOperationException {
    Element remoteData = new Element("remote_data").setAttribute("INTERPRETER_PATH", path).setAttribute("HOST", host)
      .setAttribute("PORT", port).setAttribute("USERNAME", user).setAttribute("AUTH_TYPE", key != null ? "KEY_PAIR" : "OPEN_SSH");
    if (key != null) remoteData.setAttribute("PRIVATE_KEY_FILE", new File(key).getAbsolutePath());
    String name = "Remote PHP (" + user + "@" + host + ":" + port + path + ")";
    Element interpreter = new Element("interpreter").setAttribute("name", name)
      .setAttribute("home", "ssh://" + user + "@" + host + ":" + port + path).addContent(remoteData);
    Element interpreters = new Element("component").addContent(new Element("interpreters").addContent(interpreter));
    List<?> loaded = (List<?>)call(Class.forName("com.jetbrains.php.config.interpreters.PhpInterpretersSerializer"), null, "deserialize",
                                   project, interpreters);
    RunHost.saveInterpreter(project, loaded.get(0));
    Object facade = project.getService(Class.forName("com.jetbrains.php.config.PhpProjectConfigurationFacade"));
    Object configuration = call(facade.getClass(), facade, "getProjectConfiguration");
    call(configuration.getClass(), configuration, "setInterpreterName", name);
  }

  private static Object call(Class<?> type, Object target, String name, Object... args) throws ReflectiveOperationException {
    for (Method method : type.getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == args.length) return method.invoke(target, args);
    }
    throw new NoSuchMethodException(type.getName() + "." + name);
  }

  private ShellTerminalWidget awaitSession() throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      SwingUtilities.invokeAndWait(() -> { });
      List<ShellTerminalWidget> widgets = TerminalView.getInstance(project).getWidgets();
      if (!widgets.isEmpty()) return widgets.get(widgets.size() - 1);
      if (dialogShown) return null;
      Thread.sleep(100);
    }
    return null;
  }

  /** Without a screen, message dialogs are logged; the host shows them as text. */
  private Handler showDialogsAsText() {
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        if (record.getLoggerName() != null && record.getLoggerName().endsWith(".Messages") && record.getMessage() != null) {
          out.println("dialog: " + record.getMessage());
          dialogShown = true;
        }
      }

      @Override public void flush() { }

      @Override public void close() { }
    };
    java.util.logging.Logger.getLogger("").addHandler(handler);
    return handler;
  }

  /** The terminal's text without the control sequences a screen would act on. */
  private static String plain(String text) {
    return text.replaceAll("\u001B\\][^\u0007\u001B]*(\u0007|\u001B\\\\)", "").replaceAll("\u001B\\[[0-?]*[ -/]*[@-~]", "")
      .replaceAll("\u001B[()][A-Za-z0-9]", "").replace("\r", "");
  }
}
