/*
 * Works out why a PHP debug session could not be established and turns the finding into a
 * user-facing error. detectPotentialError checks, in order, that an interpreter exists, that
 * cached phpinfo is available, that a debugger is selected, and whether a remote-interpreter
 * detector reports its own error. Most outcomes become a fixable error from
 * suggestValidateDebuggerInstallation. Running that fix refreshes phpinfo on the UI thread, may
 * switch the interpreter's debugger, and shows a second error whose text comes from
 * validatePhpInfo, comparing against the phpinfo seen before.
 */
package com.jetbrains.php.debug;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.phpInfo.PhpDebuggerInfo;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpInfoDialog;
import com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCommonErrorDetector extends PhpDebugErrorDetector {
  private final Project myProject;

  public static @Nullable PhpDebuggerError tryToDetect(@NotNull Project project, @Nullable String interpreterName) {
    final PhpInterpretersManagerImpl manager = PhpInterpretersManagerImpl.getInstance(project);
    // When no interpreter is found, detectPotentialError reports it as not specified or invalid.
    final PhpInterpreter interpreter = manager.findInterpreter(interpreterName);

    return new PhpCommonErrorDetector(project).detectPotentialError(interpreter);
  }

  public PhpCommonErrorDetector(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @Nullable PhpDebuggerError detectPotentialError(@Nullable PhpInterpreter interpreter) {
    if (interpreter == null) {
      return PhpDebuggerError.create(PhpBundle.message("validation.value.is.not.specified.or.invalid", "PHP Interpreter"));
    }

    final String interpreterName = interpreter.getName();
    final PhpInfo phpInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(myProject).getPhpInfo(interpreterName);
    // Without cached phpinfo the debugger cannot be read. old is passed as null, so after a
    // refresh validatePhpInfo reports the extension as updated, unless none is installed.
    if (phpInfo == null) {
      String message = PhpBundle.message("validation.connection.was.not.established.no.debug");
      String action = PhpBundle.message("validation.connection.was.not.established.update.info");
      return suggestValidateDebuggerInstallation(message, action, interpreter, null);
    }

    final String debugName = getSelectedDebugger(interpreter, phpInfo);
    // The name is empty when phpinfo lists no debuggers or the interpreter has no debugger id.
    if (StringUtil.isEmpty(debugName)) {
      String message = PhpBundle.message("validation.connection.was.not.established.no.debug");
      String action = PhpBundle.message("validation.connection.was.not.established.update.info");
      return suggestValidateDebuggerInstallation(message, action, interpreter, phpInfo);
    }

    // Only remote interpreters can produce a custom error, and it takes priority over the generic
    // message below.
    final PhpDebuggerError pts = tryToFindCustomError(myProject, interpreter);
    if (pts != null) {
      return pts;
    }

    String message = PhpBundle.message("validation.connection.was.not.established.0", debugName);
    String action = PhpBundle.message("validation.connection.was.not.established.validate.installation");
    return suggestValidateDebuggerInstallation(message, action, interpreter, phpInfo);
  }


  @Nullable
  private static PhpDebuggerError tryToFindCustomError(@NotNull Project project, @NotNull PhpInterpreter interpreter) {
    if (interpreter.isRemote()) {
      final PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
      // When getInstance returns null, no custom error is produced.
      if (remoteInterpreterManager != null) {
        final PhpDebugErrorDetector errorDetector = remoteInterpreterManager.newErrorDetector(project, interpreter.getPhpSdkAdditionalData());
        return errorDetector != null ? errorDetector.detectPotentialError(interpreter) : null;
      }
    }

    return null;
  }

  public @NotNull PhpDebuggerError suggestValidateDebuggerInstallation(@NotNull @NlsContexts.NotificationContent String description,
                                                                      @NotNull @Nls String linkDescription,
                                                                      @NotNull PhpInterpreter interpreter,
                                                                      @Nullable PhpInfo old) {
    // Nothing happens until the user triggers the fix; then done runs on the UI thread,
    // immediately if the call is already there.
    final Runnable runnable = () -> {

      final Runnable done = () -> {
        final Pair<@Nullable PhpInfo, @Nullable PhpNonPersistedInfo> pair =
          PhpInterpretersPhpInfoCacheImpl.getInstance(myProject).updateAnGetWholeInfo(myProject, interpreter.getName(), null);
        if (pair == null || pair.getFirst() == null) {
          final String description2 = PhpBundle.message("validation.value.is.not.specified.or.invalid", "PHP Interpreter");
          PhpDebuggerError.create(description2).show(myProject);
          return;
        }

        final List<PhpDebuggerInfo> newDebuggers = pair.getFirst().getDebuggers();
        // When the refreshed list is non-empty but lacks the interpreter's current debugger id,
        // the first listed debugger becomes the selection before validation runs.
        if (!newDebuggers.isEmpty() && !containDebugger(newDebuggers, interpreter.getDebuggerId())) {
          interpreter.setDebuggerId(PhpDebugUtil.getDebuggerId(newDebuggers.get(0)));
        }

        // old is the phpinfo seen before the refresh, which lets validatePhpInfo tell a changed
        // setup from an unchanged one.
        final String description2 = validatePhpInfo(interpreter, pair.getFirst(), old);
        final String fixError = PhpBundle.message("PhpInterpreterConfigurable.show.phpinfo");
        final Runnable runnable2 = () -> PhpInfoDialog.show(myProject, pair.getFirst(), pair.getSecond());
        PhpDebuggerFixableError.create(description2, fixError, runnable2).show(myProject);
      };
      UIUtil.invokeLaterIfNeeded(done);
    };

    final PhpDebuggerFixableError error = PhpDebuggerFixableError.create(description, linkDescription, runnable);
    return error;
  }

  @Nullable
  private static String getSelectedDebugger(@NotNull PhpInterpreter interpreter, @NotNull PhpInfo phpInfo) {
    final List<PhpDebuggerInfo> debuggers = phpInfo.getDebuggers();
    final String debuggerId = interpreter.getDebuggerId();
    if (!debuggers.isEmpty() && !StringUtil.isEmpty(debuggerId)) {
      // With exactly one debugger, its own text is used whatever the stored id is. With several,
      // the name is looked up from the id, so two listed debuggers and id X give the name mapped
      // from X.
      return debuggers.size() == 1 ? debuggers.get(0).toString() : PhpDebugUtil.getDebuggerNameById(debuggerId);
    }

    return null;
  }

  private static boolean containDebugger(@NotNull List<? extends PhpDebuggerInfo> newDebuggers, @Nullable String myInterpreterDebugger) {
    // An empty or null id never matches, so callers treat it as missing from the list.
    if (!StringUtil.isEmpty(myInterpreterDebugger)) {
      for (PhpDebuggerInfo newDebugger : newDebuggers) {
        if (StringUtil.equals(PhpDebugUtil.getDebuggerId(newDebugger), myInterpreterDebugger)) {
          return true;
        }
      }
    }

    return false;
  }

  public static @NotNull @NlsContexts.NotificationContent String validatePhpInfo(@NotNull PhpInterpreter interpreter,
                                                                                 @NotNull PhpInfo phpInfo, @Nullable PhpInfo oldInfo) {
    // Checks run in a fixed order and the first match wins: no extension, a changed debugger list,
    // then, for remote interpreters, a Zend Debugger selection or a changed remote host.
    if (phpInfo.getDebuggers().isEmpty()) {
      return PhpBundle.message("validation.no.debug.extension.is.installed");
    }

    if (oldInfo == null || !oldInfo.getDebuggers().equals(phpInfo.getDebuggers())) {
      return PhpBundle.message("validation.debug.extension.is.updated");
    }

    if (interpreter.isRemote()) {
      final String debuggerId = interpreter.getDebuggerId();
      if (StringUtil.isNotEmpty(debuggerId) && StringUtil.equals("Zend Debugger", PhpDebugUtil.getDebuggerNameById(debuggerId))) {
        return PhpBundle.message("validation.ssh.remote.debug.support", "Zend Debugger");
      }

      // oldInfo is non-null here, because a null one already returned above.
      final String oldRemoteHost = oldInfo.getRemoteHost();
      final String remoteHost = phpInfo.getRemoteHost();
      if (!StringUtil.equals(oldRemoteHost, remoteHost)) {
        return PhpBundle.message("validation.debug.extension.is.updated");
      }
    }

    // Debuggers are joined by their text, so two entries A and B become "A, B".
    final String debuggers = StringUtil.join(phpInfo.getDebuggers(), ", ");
    return PhpBundle.message("validation.0.extension.is.installed.check.configuration.options", debuggers);
  }
}
