package com.jetbrains.php.debug;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class PhpDebugUtil {
  /**
   * The group is looked up when the class loads. Every warning and information message of this
   * class goes through it.
   */
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroupManager.getInstance().getNotificationGroup("PHP Debug");

  /**
   * These are the ids settings store. The name lookup, both getDebuggerId variants, isXDebug and
   * the extension lookup all key on them.
   */
  private static final String XDEBUG_ID = "php.debugger.XDebug";
  private static final String ZEND_DEBUGGER_ID = "php.debugger.ZendDebugger";

  /**
   * Sent to the Zend Debugger when it asks for a file the IDE does not give: it then reads the file itself.
   */
  public static final byte[] EMPTY_FILE_CONTENT = new byte[0];

  /**
   * The debugger extensions registered in the descriptor (Xdebug, Zend Debugger).
   */
  private static final ExtensionPointName<Object> DEBUG_EXTENSION_EP = ExtensionPointName.create("com.jetbrains.php.debugExtension");

  private PhpDebugUtil() {
  }

  /**
   * The name a debugger extension reports about itself ("Xdebug", "Zend Debugger") for the debugger id that settings store; an unknown id
   * is shown as it is.
   */
  @NotNull
  public static String getDebuggerNameById(@NotNull String debuggerId) {
    if (XDEBUG_ID.equals(debuggerId)) return "Xdebug";
    if (ZEND_DEBUGGER_ID.equals(debuggerId)) return "Zend Debugger";
    return debuggerId;
  }

  /**
   * The debugger id that settings store for a debugger that phpinfo reports (a PhpDebuggerInfo): "Xdebug" is the Xdebug id, "Zend
   * Debugger" the Zend Debugger id; null for any other debugger. The debugger is read through its getDebugger() accessor.
   */
  @Nullable
  public static String getDebuggerId(@NotNull Object debuggerInfo) {
    // The match is case-insensitive but exact: "xdebug" matches and "Xdebug 3" does not. A null
    // name becomes "null" and matches neither.
    Object name = callGetter(debuggerInfo, "getDebugger");
    if ("Xdebug".equalsIgnoreCase(String.valueOf(name))) return XDEBUG_ID;
    if ("Zend Debugger".equalsIgnoreCase(String.valueOf(name))) return ZEND_DEBUGGER_ID;
    return null;
  }

  /** The ids of the debuggers loaded in the interpreter that the phpinfo (a PhpInfo, or null) describes, in phpinfo's order. */
  @NotNull
  public static java.util.Set<String> getLoadedDebuggerIds(@Nullable Object phpInfo) {
    java.util.Set<String> result = new java.util.LinkedHashSet<>();
    if (phpInfo == null) return result;
    Object debuggers = callGetter(phpInfo, "getDebuggers");
    // A result that is null or not Iterable gives an empty set.
    if (debuggers instanceof Iterable) {
      for (Object debugger : (Iterable<?>)debuggers) {
        String id = getDebuggerId(debugger);
        if (id != null) result.add(id);
      }
    }
    return result;
  }

  /**
   * The getter must be public and take no arguments. A missing getter, or one that throws, becomes
   * an IllegalArgumentException naming the class.
   */
  private static @Nullable Object callGetter(@NotNull Object target, @NotNull String getter) {
    try {
      return target.getClass().getMethod(getter).invoke(target);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(target.getClass().getName() + " has no " + getter + "()", e);
    }
  }

  public static boolean isXDebug(@Nullable String debuggerId) {
    return XDEBUG_ID.equals(debuggerId);
  }

  /**
   * The registered debugger extension for a debugger id that settings store, or null for an unknown id. The extension of
   * "php.debugger.XDebug" is the registered XdebugExtension, the one of "php.debugger.ZendDebugger" the ZendDebuggerExtension.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public static <E> E getDebugExtensionByDebuggerId(@NotNull String debuggerId) {
    String className;
    if (XDEBUG_ID.equals(debuggerId)) className = "com.jetbrains.php.debug.xdebug.XdebugExtension";
    else if (ZEND_DEBUGGER_ID.equals(debuggerId)) className = "com.jetbrains.php.debug.zend.ZendDebuggerExtension";
    else return null;
    // Only an extension of exactly that class name is found. The first one in the list wins.
    for (Object extension : DEBUG_EXTENSION_EP.getExtensionList()) {
      if (extension.getClass().getName().equals(className)) return (E)extension;
    }
    return null;
  }

  /**
   * The charset names, values and output of the debugged script are decoded with: the project's default charset.
   */
  @NotNull
  public static String getDebugOutputEncoding(@NotNull Project project) {
    // The charset's canonical name, for example "UTF-8".
    return EncodingProjectManager.getInstance(project).getDefaultCharset().name();
  }

  /**
   * Wraps each string in its own Ref, so that table models can edit the values in place.
   */
  @NotNull
  public static List<Ref<String>> wrap(@NotNull List<String> values) {
    List<Ref<String>> result = new ArrayList<>(values.size());
    for (String value : values) {
      result.add(Ref.create(value));
    }
    return result;
  }

  /**
   * The values of the refs, leaving out the empty ones (rows added but never filled in).
   */
  @NotNull
  public static List<String> unwrap(@NotNull List<Ref<String>> refs) {
    List<String> result = new ArrayList<>(refs.size());
    for (Ref<String> ref : refs) {
      String value = ref.get();
      // Whitespace-only values are dropped as well. Kept values are not trimmed, so " a " stays "
      // a ".
      if (value != null && !value.trim().isEmpty()) {
        result.add(value);
      }
    }
    return result;
  }

  public static void showWarningNotification(@NotNull Project project, @NotNull String title, @NotNull String message) {
    NOTIFICATION_GROUP.createNotification(title, message, NotificationType.WARNING).notify(project);
  }

  public static void showWarningBalloon(@NotNull Project project, @NotNull String title, @NotNull String message,
                                        @Nullable NotificationListener listener) {
    NOTIFICATION_GROUP.createNotification(title, message, NotificationType.WARNING).setListener(listener).notify(project);
  }

  /**
   * Told when a debug session was started for an interpreter but its debugger never connected.
   */
  public static void showFailsToConnectMessage(@NotNull Project project, @NotNull String interpreterName) {
    showWarningNotification(project, "Debug session was finished without being paused",
                            "The debugger of the PHP interpreter '" + interpreterName + "' did not connect to the IDE. " +
                            "Check that it is installed and set up to connect to the port of the debugger settings.");
  }

  /**
   * Shows the console with the output the debugged script writes elsewhere (an external stdout) next to the debug session's own
   * content.
   */
  public static void addExternalStdoutTab(@Nullable com.intellij.execution.ui.RunContentDescriptor descriptor,
                                          @Nullable com.intellij.execution.ui.ConsoleView console) {
    // Nothing happens when either argument, or either component, is null.
    if (descriptor == null || console == null) return;
    javax.swing.JComponent component = descriptor.getComponent();
    javax.swing.JComponent consoleComponent = console.getComponent();
    if (component != null && consoleComponent != null) {
      component.add(consoleComponent);
    }
  }

  /**
   * Shows the frames and values of every debug session of the project again, for example after a setting that changes what they show.
   */
  public static void rebuildAllDebugViews(@NotNull Project project) {
    for (com.intellij.xdebugger.XDebugSession session : com.intellij.xdebugger.XDebuggerManager.getInstance(project).getDebugSessions()) {
      session.rebuildViews();
    }
  }

  /**
   * Tells the user that a connection for a script under the skipped paths got no debug session.
   */
  public static void notifyAboutSkippedFile(@NotNull Project project, @NotNull String filePath) {
    NOTIFICATION_GROUP.createNotification("Debug session was skipped",
                                          "The script " + filePath + " is under the skipped paths of the debugger settings.",
                                          NotificationType.INFORMATION).notify(project);
  }

  /**
   * Whether the debugged script is the helper the debugger validation puts on the web server (it is run, not debugged).
   */
  public static boolean isPhpInfoHelperScript(@NotNull Project project, @Nullable String serverName, @NotNull String filePath) {
    // Backslashes are turned into slashes so Windows paths match. The required "/" before the name
    // means a file whose name merely ends in SCRIPT_FILE does not count.
    String path = filePath.replace('\\', '/');
    return path.endsWith("/" + com.jetbrains.php.debug.validation.PhpWebServerValidator.SCRIPT_FILE) ||
           path.equals(com.jetbrains.php.debug.validation.PhpWebServerValidator.SCRIPT_FILE);
  }

  /** The debugger id settings store for a debugger phpinfo reports ("Xdebug" -> php.debugger.XDebug), or "" for another one. */
  @NotNull
  public static String getDebuggerId(@NotNull com.jetbrains.php.config.phpInfo.PhpDebuggerInfo info) {
    // This overload matches by substring, ignoring case: "Xdebug v3" gives the Xdebug id. Xdebug
    // is checked first, so a name containing both words gives Xdebug.
    String name = info.getDebugger().toLowerCase(java.util.Locale.ROOT);
    if (name.contains("xdebug")) return XDEBUG_ID;
    if (name.contains("zend")) return ZEND_DEBUGGER_ID;
    return "";
  }

  /** The ids of the debuggers loaded in the PHP that phpinfo describes. */
  @NotNull
  public static java.util.Set<String> getLoadedDebuggerIds(@NotNull com.jetbrains.php.config.phpInfo.PhpInfo phpInfo) {
    java.util.Set<String> ids = new java.util.LinkedHashSet<>();
    for (com.jetbrains.php.config.phpInfo.PhpDebuggerInfo info : phpInfo.getDebuggers()) {
      String id = getDebuggerId(info);
      // An empty id marks an unknown debugger and is skipped. Order follows phpinfo, and a repeat
      // is kept once.
      if (!id.isEmpty()) ids.add(id);
    }
    return ids;
  }

  /** Whether the script is under one of the project's skipped paths (a path or a folder around it). */
  public static boolean isUnderSkippedPath(@NotNull Project project, @Nullable String serverName, @NotNull String filePath) {
    // Both sides use forward slashes, and the comparison is case-sensitive. "/var/www/skip" covers
    // "/var/www/skip/a.php" but not "/var/www/skipped.php", because "/" is added to the root
    // first.
    String path = com.jetbrains.php.util.pathmapper.PhpPathMapper.urlToPath(filePath).replace('\\', '/');
    for (String skipped : com.jetbrains.php.debug.PhpDebugSkippedPathsConfiguration.getInstance(project).getState().getSkippedFiles()) {
      String root = skipped.replace('\\', '/');
      // An empty entry would turn into the root "/" and cover every absolute path, so it is
      // skipped.
      if (root.isEmpty()) continue;
      if (path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/")) return true;
    }
    return false;
  }

  /** The variables of the frame the current debug session of the project is suspended in, or null. */
  @Nullable
  public static com.jetbrains.php.debug.common.PhpDebugRuntimeEnvironment getCurrentRuntimeEnvironment(@NotNull Project project) {
    com.intellij.xdebugger.XDebugSession session = com.intellij.xdebugger.XDebuggerManager.getInstance(project).getCurrentSession();
    // Gives null when there is no session, no current frame, or a frame not produced by the PHP
    // debugger.
    com.intellij.xdebugger.frame.XStackFrame frame = session == null ? null : session.getCurrentStackFrame();
    return frame instanceof com.jetbrains.php.debug.common.PhpStackFrame ? ((com.jetbrains.php.debug.common.PhpStackFrame<?>)frame).getRuntimeEnvironment() : null;
  }
}
