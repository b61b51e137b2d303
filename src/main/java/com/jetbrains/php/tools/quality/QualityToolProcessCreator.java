/*
 * Builds and runs external quality-tool commands, either with the tool path as the executable or
 * through a configured PHP interpreter, local or remote. getToolOutput runs a command
 * synchronously and returns its captured output. runToolProcess hands createProcessHandler's work
 * to a shared pool, waits up to the timeout, kills a process that outlives it and reports a
 * TIMEOUT message to the message processor. When an interpreter runs the tool, getXDebugOptions
 * reads its phpinfo to build options that switch Xdebug off, and disableXDebugOptions turns those
 * into configuration options for command settings.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ConcurrencyUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.debug.xdebug.XdebugUtil;
import com.jetbrains.php.debug.xdebug.options.XdebugConfigurationOptionsManager;
import com.jetbrains.php.run.PhpConfigurationOption;
import com.jetbrains.php.run.PhpExecutionUtil;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QualityToolProcessCreator {
  private static final Logger LOG = Logger.getInstance(QualityToolProcessCreator.class);
  /**
   * Shared by all runToolProcess calls, so at most five tool tasks run at once and further
   * submissions queue; the thread name makes them easy to find in thread dumps.
   */
  private static final ExecutorService myToolExecutorService = Executors.newFixedThreadPool(5,
                                                                                            ConcurrencyUtil.newNamedThreadFactory(
                                                                                              "PHP tool executor"));
  /**
   * Replaces the annotator's own timeout for runs that are not on-the-fly: 15 × 60 × 1000 = 900000
   * ms.
   */
  private static final int FIFTEEN_MINUTES = 15 * 60 * 1000; // 15 min in millis

  /**
   * Runs the tool synchronously and returns its output, using the interpreter as the executable
   * and path as its script when interpreterId resolves, otherwise path itself as the executable.
   * The trust check comes first, so nothing is resolved or launched for an untrusted project.
   */
  @NotNull
  public static ProcessOutput getToolOutput(@NotNull Project project,
                                            @Nullable String interpreterId,
                                            @NotNull String path,
                                            int timeout,
                                            @NotNull @NlsContexts.ProgressTitle String title,
                                            @Nullable JComponent component,
                                            String @NotNull ... params) throws ExecutionException {
    if (!TrustedProjects.isTrusted(project)) {
      throw new ExecutionException(PhpBundle.message("dialog.message.execution.quality.tools.in.untrusted.project.prohibited"));
    }
    // A null or empty id yields no SDK data, so validation is skipped and the helper command gets
    // null data.
    PhpSdkAdditionalData data = StringUtil.isNotEmpty(interpreterId)
                                ? PhpInterpretersManagerImpl.getInstance(project).findInterpreterDataById(interpreterId)
                                : null;
    String errorMessage = data != null ? data.validate(project, null) : null;
    // Any validation message aborts the run before a command is built.
    if (StringUtil.isNotEmpty(errorMessage)) throw new ExecutionException(errorMessage);

    // When no interpreter is found here, path becomes the executable of the helper command.
    PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
    PhpCommandSettings dialog;
    if (interpreter == null) {
      dialog = PhpCommandSettings.createHelperCommand(project, path, PhpCommandLinePathProcessor.IDENTICAL, data);
    }
    else {
      // requireNonNull throws NullPointerException, not ExecutionException, if the interpreter has
      // no executable path.
      dialog = PhpCommandSettings.createHelperCommand(project, Objects.requireNonNull(interpreter.getPathToPhpExecutable()),
                                                      PhpCommandLinePathProcessor.IDENTICAL,
                                                      data);
      // The tool path follows the interpreter as the script it runs.
      dialog.addPathArgument(path);

      disableXDebugOptions(project, interpreter, dialog);
    }
    // Caller params come after the script path, in the given order.
    Arrays.stream(params).forEach(dialog::addArgument);
    // The working directory is logged as empty because this path sets none.
    logProcessStart(path, "", params);

    ProcessOutput processOutput = PhpExecutionUtil.getProcessOutput(project, data, dialog.createGeneralCommandLine(), title, component,
                                                                    timeout);
    return processOutput;
  }

  /**
   * Turns each -dname=value string into a PhpConfigurationOption; for example -dxdebug.mode=off
   * gives name xdebug.mode and value off. The asserts hold for the strings getXDebugOptions
   * builds, each with one -d prefix and one equals sign.
   */
  private static void disableXDebugOptions(@NotNull Project project, PhpInterpreter interpreter, PhpCommandSettings dialog) {
    List<String> xdebugOptions = getXDebugOptions(interpreter, project);

    if (!xdebugOptions.isEmpty()) {
      dialog.addConfigurationOptions(xdebugOptions.stream().map((i) -> {
        String value = StringUtil.substringAfter(i, "-d");
        assert value != null;
        final String[] arr = value.split("=");
        assert arr.length == 2;
        return new PhpConfigurationOption(arr[0], arr[1]);
      }).collect(Collectors.toUnmodifiableList()));
    }
  }

  /**
   * Runs the tool on the shared pool; its output reaches messageProcessor through the handler,
   * since the method itself returns nothing. An untrusted project or a blacklisted file ends the
   * call before anything runs, and a null project skips the trust check.
   */
  public static void runToolProcess(@Nullable Project project,
                                    @Nullable String interpreterId,
                                    @NotNull String path,
                                    int timeout,
                                    @Nullable QualityToolBlackList blackList,
                                    @NotNull QualityToolMessageProcessor messageProcessor,
                                    @Nullable String workingDirectory,
                                    @Nullable VirtualFile originalFile,
                                    @Nullable PhpSdkFileTransfer fileTransfer,
                                    @Nullable Map<String, String> envelope,
                                    String... params) throws ExecutionException {
    if (project != null && !TrustedProjects.isTrusted(project)) {
      LOG.info("Quality tools can't be run in untrusted project");

      return;
    }
    // A file is skipped only when a blacklist and the original file are both given and the
    // blacklist contains that file.
    if (blackList != null && originalFile != null && blackList.containsFile(originalFile)) {
      return;
    }

    // Receives the handler as soon as the worker creates it, so the timeout path can still kill a
    // process whose task has not returned.
    AtomicReference<ProcessHandler> startedHandler = new AtomicReference<>();
    // The worker starts output notification and waits up to timeout itself; waitFor returns after
    // that time even if the process is still alive, which the caller checks next.
    Future<ProcessHandler> future = myToolExecutorService.submit(() -> {
        ProcessHandler handler = createProcessHandler(project, path, interpreterId, messageProcessor, workingDirectory,
                                                fileTransfer, envelope, params);
        startedHandler.set(handler);
        handler.startNotify();
        handler.waitFor(timeout);
        return handler;
      });
    try {
      // The caller waits with the same timeout as the worker, so handler creation plus the
      // worker's wait can exceed it and end in TimeoutException.
      ProcessHandler processHandler = future.get(timeout, TimeUnit.MILLISECONDS);
      // The task returned while the process may still run after waitFor gave up, so it is killed
      // and reported as a TIMEOUT internal message.
      if (!processHandler.isProcessTerminated()) {
        processHandler.destroyProcess();
        messageProcessor.addInternalMessage(1, getHangupMessage(path, timeout, params),
                                            QualityToolMessageProcessor.ErrorMessageType.TIMEOUT);
      }
    }
    catch (TimeoutException e) {
      // cancel(true) interrupts the worker, which may still be creating the handler or waiting on
      // it.
      future.cancel(true);
      ProcessHandler handler = startedHandler.get();
      // A started process that is still alive is killed and reported as on the worker-side path,
      // and the method returns normally.
      if (handler != null && !handler.isProcessTerminated()) {
        handler.destroyProcess();
        messageProcessor.addInternalMessage(1, getHangupMessage(path, timeout, params),
                                            QualityToolMessageProcessor.ErrorMessageType.TIMEOUT);
        return;
      }
      // With no handler yet, or one already ended, the timeout becomes an ExecutionException,
      // using a localized no-response message when the exception carries none.
      throw new ExecutionException(
        StringUtil.isEmpty(e.getMessage())
        ? PhpBundle.message("no.response.from.0.after.1.ms", path, timeout)
        : e.getMessage());
    }
    catch (InterruptedException | java.util.concurrent.ExecutionException e) {
      // Interruption, or a failure inside the worker such as an ExecutionException from
      // createProcessHandler, is rethrown wrapped in the platform ExecutionException.
      throw new ExecutionException(e);
    }
  }

  /**
   * Takes project, interpreter, tool path and original file from annotatorInfo. An on-the-fly run
   * keeps the annotator's timeout, while a run with isOnTheFly false waits up to 900000 ms
   * whatever getTimeout returns.
   */
  public static void runToolProcess(@NotNull QualityToolAnnotatorInfo annotatorInfo,
                                    @Nullable QualityToolBlackList blackList,
                                    @NotNull QualityToolMessageProcessor messageProcessor,
                                    @Nullable String workingDirectory,
                                    @Nullable PhpSdkFileTransfer fileTransfer,
                                    @Nullable Map<String, String> envelope,
                                    List<String> params) throws ExecutionException {
    runToolProcess(
      annotatorInfo.getProject(), annotatorInfo.getInterpreterId(), annotatorInfo.getToolPath(),
      annotatorInfo.isOnTheFly() ? annotatorInfo.getTimeout() : FIFTEEN_MINUTES,
      blackList, messageProcessor, workingDirectory, annotatorInfo.getOriginalFile(), fileTransfer, envelope,
      ArrayUtilRt.toStringArray(params));
  }

  /**
   * Picks one of three command shapes: a remote interpreter running path as its script through
   * PhpRemoteInterpreterManager, a local interpreter running path as its first parameter, or path
   * run directly. The direct shape is used when project or interpreterId is missing, and also when
   * a local interpreter has no executable path; an id naming no interpreter throws instead. Each
   * branch applies envelope as the environment and logs the command, and output notification is
   * left to the caller's startNotify.
   */
  public static ProcessHandler createProcessHandler(@Nullable Project project,
                                                    @NotNull String path,
                                                    @Nullable String interpreterId,
                                                    @NotNull QualityToolMessageProcessor messageProcessor,
                                                    @Nullable String workingDirectory,
                                                    @Nullable PhpSdkFileTransfer fileTransfer,
                                                    Map<String, String> envelope,
                                                    String... params) throws ExecutionException {
    if (project != null && StringUtil.isNotEmpty(interpreterId)) {
      PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
      if (interpreter == null) throw new ExecutionException(PhpBundle.message("can.not.find.specified.interpreter"));

      if (interpreter.isRemote()) {
        final PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
        // A null manager means remote support is unavailable, which is reported with its own
        // message.
        if (manager == null) throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());

        final PhpSdkAdditionalData data = interpreter.getPhpSdkAdditionalData();
        // Remote SDK data is validated before anything is built, as in getToolOutput.
        String errorMessage = data.validate(project, null);
        if (StringUtil.isNotEmpty(errorMessage)) {
          throw new ExecutionException(errorMessage);
        }

        final String phpExecutable = interpreter.getPathToPhpExecutable();
        PhpCommandSettings dialog;
        // With an executable path the interpreter runs path as its script with Xdebug off; without
        // one, path itself is the command and no Xdebug options are added.
        if (phpExecutable != null) {
          dialog = PhpCommandSettingsBuilder.create(phpExecutable, PhpCommandLinePathProcessor.IDENTICAL, data);
          dialog.setScript(path);

          disableXDebugOptions(project, interpreter, dialog);
        }
        else {
          dialog = PhpCommandSettingsBuilder.create(path, PhpCommandLinePathProcessor.IDENTICAL, data);
        }

        // Empty params are dropped, and each remaining one is added as a path argument, unlike the
        // local branches, which pass params unchanged.
        for (String param : params) {
          if (!StringUtil.isEmpty(param)) {
            dialog.addPathArgument(param);
          }
        }
        if (StringUtil.isNotEmpty(workingDirectory)) {
          dialog.setWorkingDir(workingDirectory);
        }

        // fileTransfer adjusts the finished settings before the command line is created from them.
        if (fileTransfer != null) {
          fileTransfer.updateCommand(dialog);
        }

        // Logs the settings' own working directory and arguments rather than the raw inputs.
        logProcessStart("", dialog.getWorkingDirectory(),
                        ArrayUtil.toStringArray(dialog.getArguments()));
        GeneralCommandLine cl = dialog.createGeneralCommandLine();
        // The environment is set on the generated command line, after the settings have been
        // turned into it.
        cl.withEnvironment(envelope);
        return manager.getRemoteToolProcessHandler(project, messageProcessor, data, cl, dialog.getAdditionalMappings());
      }
      else {
        GeneralCommandLine cl = new GeneralCommandLine();
        if (StringUtil.isNotEmpty(workingDirectory)) {
          cl.setWorkDirectory(workingDirectory);
        }

        String phpExecutable = interpreter.getPathToPhpExecutable();
        if (phpExecutable != null) {
          cl.setExePath(phpExecutable);

          // Here the Xdebug options go in raw -d form before the script, giving the order
          // executable, -dxdebug.mode=off, path, params.
          List<String> xdebugOptions = getXDebugOptions(interpreter, project);
          if (!xdebugOptions.isEmpty()) {
            cl.addParameters(xdebugOptions);
          }
          cl.addParameter(path);
          cl.addParameters(params);
          cl.withEnvironment(envelope);
          logProcessStart(path, workingDirectory, params);

          return new QualityToolProcessHandler(cl, messageProcessor);
        }
      }
    }

    // The direct shape: path is the executable and params follow unchanged, so a tool path t with
    // params a and b runs t a b.
    GeneralCommandLine cl = new GeneralCommandLine();
    if (StringUtil.isNotEmpty(workingDirectory)) {
      cl.setWorkDirectory(workingDirectory);
    }
    cl.setExePath(path);
    cl.addParameters(params);
    cl.withEnvironment(envelope);
    logProcessStart(path, workingDirectory, params);

    return new QualityToolProcessHandler(cl, messageProcessor);
  }

  /**
   * Returns PHP -d options that switch Xdebug off, or an empty list when no phpinfo is available
   * or it reports no Xdebug version. Cached phpinfo is tried first, and a miss triggers
   * updateAnGet for this interpreter. Version 3 or later needs only xdebug.mode=off, while older
   * versions get the three older switches.
   */
  private static List<String> getXDebugOptions(PhpInterpreter interpreter, @NotNull Project project) {
    List<String> xdebugOptions = new ArrayList<>();

    PhpInterpretersPhpInfoCacheImpl phpInfoCache = PhpInterpretersPhpInfoCacheImpl.getInstance(project);
    PhpInfo phpInfo = phpInfoCache.getPhpInfo(interpreter.getName());
    if (phpInfo == null) {
      phpInfo = phpInfoCache.updateAnGet(project, interpreter.getName(), null);
    }

    if (phpInfo != null) {
      Optional<String> version = XdebugConfigurationOptionsManager.getXdebugVersion(phpInfo);
      // An absent or empty version means no Xdebug is reported, so no options are added.
      if (version.isEmpty() || version.get().isEmpty()) return xdebugOptions;
      if (XdebugUtil.isAtLeastXdebug3(version.get())) {
        xdebugOptions.add("-dxdebug.mode=off");
      }
      else {
        xdebugOptions.add("-dxdebug.remote_enable=false");
        xdebugOptions.add("-dxdebug.default_enable=false");
        xdebugOptions.add("-dxdebug.profiler_enable=0");
      }
    }

    return xdebugOptions;
  }

  public static void logProcessStart(String path, String workingDir, String... params) {
    // Logs with the quick-fix flag off.
    logProcessStart(path, workingDir, false, params);
  }

  /**
   * Builds the text only for LOG.debug, so it shows only with debug logging on; for example path t
   * with params a and b gives the second line t a b.
   */
  public static void logProcessStart(String path, String workingDir, boolean quickFix, String... params) {
    StringBuilder buf = new StringBuilder();
    buf.append("Running quality tool").append(quickFix ? " (quick-fix) " : " ").
      append("from working dir: ").append(workingDir).append("\n");
    buf.append(path);
    Arrays.stream(params).forEach(param -> buf.append(' ').append(param));
    LOG.debug(buf.toString());
  }

  @NotNull
  @InspectionMessage
  private static String getHangupMessage(@Nullable String path, int timeout, String[] params) {
    LOG.info("No response from " + path + " after " + timeout + " ms");

    HtmlBuilder infoMessage = new HtmlBuilder();
    infoMessage.append(PhpBundle.message("can.not.correctly.run.the.tool.with.parameters")).append("\n");
    Arrays.stream(params).forEach((@NlsSafe String param) -> infoMessage.append("  ").append(param).append("\n"));
    infoMessage.append(
      PhpBundle.message("possible.tool.process.hangup.after.0.sec", timeout / 1000));

    return infoMessage.toString();
  }
}
