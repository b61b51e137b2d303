/*
 * Checks whether a web server can run PHP with a working debugger. On the event dispatch thread,
 * validate saves documents and asks the subclass to check its configuration and map the deployment
 * folder to a web URL. A cancellable modal progress task then writes a bundled PHP script into
 * that folder, fetches it over HTTP and turns the parsed reply into validation messages.
 * Subclasses supply the configuration check, the folder-to-URL mapping and the message for an
 * unreachable script, and may override connection testing, upload and cleanup. File writes run as
 * write actions on the dispatch thread, while the HTTP request runs inside the background task.
 */
package com.jetbrains.php.debug.validation;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ResourceUtil;
import com.intellij.util.SmartList;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.io.HttpRequests;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpInfoValidationMessage;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.validation.configuration.PhpDebugConfiguration;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.ide.BuiltInServerManager;

@SuppressWarnings("DialogTitleCapitalization")
public abstract class PhpWebServerValidator {

  private static final Logger LOG = Logger.getInstance(PhpWebServerValidator.class);
  /**
   * One name serves three steps: the script is created in the base directory under it, the fetched
   * URL ends with it, and cleanup finds the file again by it.
   */
  public static final String SCRIPT_FILE = "_intellij_phpdebug_validator.php";
  /**
   * Milliseconds, applied only as the connect timeout of the script request.
   */
  private static final int RUN_HTTP_RESPONSE_TIMEOUT = 30000;
  /**
   * Octal literal: 0644 gives the owner read and write and gives group and others read only, as
   * Unix permission bits.
   */
  protected static final int TEST_PERMISSIONS = 0644;

  /**
   * Link texts for the hint shown when the server reports no debugger extension.
   */
  @NlsSafe private static final String XDEBUG = "Xdebug";
  @NlsSafe private static final String ZEND_DEBUGGER = "Zend Debugger";

  protected Project myProject;

  public PhpWebServerValidator(@NotNull Project project) {
    myProject = project;
  }

  /**
   * Must be called on the dispatch thread, which is asserted. Each early failure returns a list
   * holding a single failed message, so later steps are never attempted. Otherwise it returns
   * whatever the progress task collected, or throws ProcessCanceledException if the user
   * cancelled.
   */
  @NotNull
  public List<PhpInfoValidationMessage> validate(@NotNull VirtualFile baseDir, @NotNull JComponent parentComponent) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    // Flushes unsaved editor documents to disk before any checks or uploads begin.
    FileDocumentManager.getInstance().saveAllDocuments();

    if (LOG.isDebugEnabled()) {
      LOG.debug("Deploying validation script");
    }

    String validationError = validateWebServerConfiguration(baseDir, parentComponent);
    if (StringUtil.isNotEmpty(validationError)) {
      return new SmartList<>(PhpInfoValidationMessage.failed(validationError, null));
    }

    // A null result means the base directory has no web address, so no script URL can be built.
    String webPath = getWebPathToValidationDir(baseDir);
    if (webPath == null) {
      return new SmartList<>(PhpInfoValidationMessage
                             .failed(PhpBundle.message("php.web.server.validation.failed.to.map.deployment.folder.to.web"), null));
    }

    // The default implementation returns null, so this step passes unless a subclass overrides it.
    String errorMessage = doTestConnection();
    if (StringUtil.isNotEmpty(errorMessage)) {
      return new SmartList<>(PhpInfoValidationMessage.failed(errorMessage, null));
    }

    final List<PhpInfoValidationMessage> messages = new ArrayList<>();
    // Runs on the progress thread and appends to messages, which the caller reads only after the
    // synchronous run returns.
    final Runnable runnable = () -> {
      final Ref<WebServerConfig.RemotePath> script = new Ref<>();

      if (LOG.isDebugEnabled()) {
        LOG.debug("Deploying validation script");
      }

      // On failure uploadScript has already added its message, so returning here skips both the
      // request and cleanup.
      if (!uploadScript(baseDir, script, messages)) {
        return;
      }

      final String agentPath = joinWebPath(webPath, SCRIPT_FILE);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Retrieving test results from: " + agentPath);
      }

      try {
        // The reply is read and parsed inside the processor while the connection is open.
        HttpRequests.request(agentPath).connectTimeout(RUN_HTTP_RESPONSE_TIMEOUT).connect(new HttpRequests.RequestProcessor<Void>() {
          @Override
          public Void process(@NotNull HttpRequests.Request request) throws IOException {
            try (BufferedReader reader = request.getReader()) {
              PhpWebServerEnvironmentConfiguration configuration = PhpWebServerEnvironmentConfiguration.parse(myProject, reader);

              final String serverName = configuration.getServerName();
              // An empty server name is recorded as an error, but the remaining checks still run.
              if (StringUtil.isEmpty(serverName)) {
                messages.add(PhpInfoValidationMessage.error(
                  PhpBundle.message("php.web.server.validation.server.name.is.empty"),
                  PhpBundle.message("php.web.server.validation.server.name.is.empty.description")));
              }
              else {
                messages.add(PhpInfoValidationMessage.info(PhpBundle.message("php.web.server.validation.server.name", serverName), null));
              }

              final String phpIni = configuration.getConfigurationFile();

              // Additional ini files become the description attached to the configuration-file
              // message, or null when that list is blank.
              final String allPhpIni = StringUtil.isEmptyOrSpaces(configuration.getAdditionalPhpIni())
                                       ? null
                                       : PhpBundle.message("php.web.server.validation.additional.configuration.files",
                                                           configuration.getAdditionalPhpIni());
              if (StringUtil.isNotEmpty(phpIni)) {
                messages
                  .add(PhpInfoValidationMessage.info(PhpBundle.message("php.web.server.validation.configuration.files", phpIni), allPhpIni));
              }
              else {
                messages.add(
                  PhpInfoValidationMessage.error(PhpBundle.message("php.web.server.validation.no.configuration.files"), allPhpIni));
              }

              // Exactly one loaded debugger is required: none gives install hints, more than one
              // gives a conflict error, and exactly one validates itself.
              List<PhpDebugConfiguration> debugger = configuration.getDebugConfigurations();
              if (debugger.isEmpty()) {
                String XdebugLink = HtmlChunk.link("https://www.jetbrains.com/help/phpstorm/configuring-xdebug.html", XDEBUG).toString();
                String zendDebuggerLink =
                  HtmlChunk.link("https://www.jetbrains.com/help/phpstorm/configuring-zend-debugger.html", ZEND_DEBUGGER).toString();
                HtmlBuilder builder = new HtmlBuilder();
                builder.append(PhpBundle.message("follow.this.links.to.install.and.configure.0.or.1", XdebugLink, zendDebuggerLink))
                  .append(HtmlChunk.br()).append(HtmlChunk.br());
                builder.append(PhpBundle.message("if.you.have.already.configured.debug.extension.in.php.ini.file.check.possible.reasons.why.it.was.not.loaded"))
                  .append(HtmlChunk.br());
                builder.append(HtmlChunk.tag("ol").children(
                  HtmlChunk.text(PhpBundle.message("you.did.not.reload.web.server.after.changes.in.php.ini.file")).wrapWith("li"),
                  HtmlChunk.text(PhpBundle
                                 .message("you.are.configuring.debug.extension.in.the.wrong.php.ini.see.the.loaded.php.ini.files.below"))
                    .wrapWith("li"),
                  HtmlChunk.text(PhpBundle
                                 .message("there.are.errors.on.attempt.to.load.debug.extension.e.g.version.incompatibility"))
                    .wrapWith("li")));
                messages.add(PhpInfoValidationMessage.error(
                  PhpBundle.message("php.web.server.validation.no.debugger.extension"),
                  builder.toString()));
              }
              else if (debugger.size() > 1) {
                String description = PhpBundle.message("php.web.server.validation.multi.debugger.extension.description");
                messages.add(PhpInfoValidationMessage.error(
                  PhpBundle.message("php.web.server.validation.multi.debugger.extension"),
                  description));
              }
              else {
                PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(myProject).getState();
                debugger.get(0).validate(messages, state, new URL(agentPath).getHost(), configuration.getRemoteAddr());
              }
            }
            catch (PhpWebServerValidationException e) {
              LOG.warn(e);
              messages.add(PhpInfoValidationMessage.failed(e.getShortMessage(), e.getDescription()));
              messages.add(getMessageForNotAFileException(baseDir.getPresentableUrl(), webPath, null));
            }
            return null;
          }
        });
      }
      catch (HttpRequests.HttpStatusException e) {
        final String responseMessage = e.getMessage();
        LOG.warn("Web server validation failed due to: '" + responseMessage + "'");

        if (isNotAFileException(responseMessage)) {
          messages.add(getMessageForNotAFileException(baseDir.getPresentableUrl(), webPath, responseMessage));
        }
        else {
          messages.add(
            PhpInfoValidationMessage.failed(PhpBundle.message("php.web.server.validation.failed.to.execute.script", responseMessage), null));
        }
      }
      catch (Exception e) {
        LOG.warn(e);

        HtmlBuilder builder = new HtmlBuilder();
        builder.append(PhpBundle.message("validation.script.was.created.but.it.cannot.be.executed.check.possible.reasons"));
        builder.append(HtmlChunk.br());
        builder.append(HtmlChunk.tag("ul").children(HtmlChunk.raw(PhpBundle.message("configured.is.incorrect",
                                                                                    HtmlChunk.raw(PhpBundle.message("url.to.validation.script"))
                                                                                      .italic())).wrapWith("li"),
                                                    HtmlChunk.text(PhpBundle.message("validated.web.server.is.not.running")).wrapWith("li"),
                                                    HtmlChunk.text(PhpBundle.message("target.directory.for.validation.script.is.not.public")
                                                    ).wrapWith("li")));
        String message = PhpBundle.message("php.web.server.validation.failed.to.execute.script", getMessage(e, false));
        messages.add(PhpInfoValidationMessage.failed(message, builder.toString()));
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("Cleaning up");
      }

      // Reached after the request succeeds or fails in any of the caught ways. Only an upload
      // failure skips it.
      cleanup(baseDir, script);
    };

    String title = PhpBundle.message("php.web.server.validation.process.title");
    // Blocks the dispatch thread behind a modal, cancellable progress dialog. It returns false
    // when the user cancels.
    boolean complete = ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, title, true, null, parentComponent);
    if (!complete) throw new ProcessCanceledException();
    return messages;
  }

  /**
   * Subclasses may override this to word errors differently. The default ignores the full flag and
   * returns the raw exception message, which may be null.
   */
  @Nullable
  @NlsSafe
  protected String getMessage(Throwable throwable, boolean full) {
    return throwable.getMessage();
  }

  @NonNls
  private static String joinWebPath(@NotNull String url, @NotNull String path) {
    if (!url.contains(":")) {
      url = "http://" + url;
    }

    if (url.length() > 0 && url.charAt(url.length() - 1) == '/') {
      url = url.substring(0, url.length() - 1);
    }

    if (path.length() > 0 && path.charAt(0) == '/') {
      path = path.substring(1);
    }

    return signUrlIfNecessary(url + "/" + path);
  }

  /**
   * URLs that cannot be parsed, or that point elsewhere, are returned unchanged. URLs served by
   * the IDE's built-in web server get its auth token added.
   */
  @NotNull
  private static String signUrlIfNecessary(@NotNull String fullUrl) {
    Url url = Urls.parseEncoded(fullUrl);
    if (url != null && BuiltInServerManager.getInstance().isOnBuiltInWebServer(url)) {
      return BuiltInServerManager.getInstance().addAuthToken(url).toExternalForm();
    }
    return fullUrl;
  }

  /**
   * Test possibility to establish connection.
   *
   * @return error message if connection can't be established, otherwise - null
   */
  @Nullable
  @NlsContexts.Label
  protected String doTestConnection() {
    return null;
  }

  @NotNull
  protected abstract PhpInfoValidationMessage getMessageForNotAFileException(@NotNull String url,
                                                                             @NotNull String webPath,
                                                                             @Nullable String errorMessage);

  /**
   * Matches "not found" ignoring case, or either wording of the "not a file" suffix exactly.
   */
  private static boolean isNotAFileException(@NotNull String message) {
    if (StringUtil.equalsIgnoreCase(message, "not found")) return true;
    return StringUtil.endsWith(message, "because it is a not a file.") ||
           StringUtil.endsWith(message, "because it is not a file.");
  }

  @Nullable
  @NlsContexts.Label
  protected abstract String validateWebServerConfiguration(@NotNull VirtualFile baseDir, @NotNull JComponent parentComponent);

  protected abstract String getWebPathToValidationDir(@NotNull VirtualFile baseDir);

  /**
   * Creates the script if it is absent and overwrites its text either way, waiting until the write
   * finishes. On an IOException it records a failed message and returns false.
   */
  protected boolean uploadScript(@NotNull final VirtualFile baseDir,
                                 @NotNull final Ref<WebServerConfig.RemotePath> script,
                                 @NotNull final List<PhpInfoValidationMessage> messages) {

    try {
      execute(() -> {
        VirtualFile launcher = baseDir.findChild(SCRIPT_FILE);
        if (launcher == null) {
          launcher = baseDir.createChildData(PhpWebServerValidator.class, SCRIPT_FILE);
        }

        String fileContent = getLauncherText();

        VfsUtil.saveText(launcher, fileContent);
      }, true);
      return true;
    }
    catch (IOException e) {
      messages.add(PhpInfoValidationMessage.failed(StringUtil.notNullize(getMessage(e, false)), null));
      LOG.warn(e);
      return false;
    }
  }

  /**
   * Deletes the script if it is present. The deletion is queued rather than awaited, so it may run
   * after this method returns.
   */
  protected void cleanup(@NotNull final VirtualFile baseDir,
                         @NotNull final Ref<WebServerConfig.RemotePath> script) {
    try {
      execute(() -> {
        VirtualFile launcher = baseDir.findChild(SCRIPT_FILE);
        if (launcher != null) {
          launcher.delete(PhpWebServerValidator.class);
        }
      }, false);
    }
    catch (IOException e) {
      LOG.warn(e);
    }
  }

  /**
   * Runs the body as a write action on the dispatch thread. An IOException thrown inside it is
   * captured in error rather than escaping the write action.
   */
  private static void execute(final ThrowableRunnable<IOException> runnable, final boolean wait) throws IOException {
    final Ref<IOException> error = new Ref<>();
    final Runnable r = () -> ApplicationManager.getApplication().runWriteAction(() -> {
      try {
        runnable.run();
      }
      catch (IOException ex) {
        error.set(ex);
      }
    });
    // Waiting is needed for upload, because the HTTP request must not start before the script
    // exists on disk.
    if (wait) {
      ApplicationManager.getApplication().invokeAndWait(r);
    }
    else {
      ApplicationManager.getApplication().invokeLater(r);
    }
    // When waiting, the write action has already finished here, so a captured IOException is
    // rethrown to the caller.
    if (!error.isNull()) {
      throw error.get();
    }
  }

  /**
   * Loads the bundled script through the class loader. A missing resource fails in requireNonNull,
   * and a read error is rethrown unchecked.
   */
  public static String getLauncherText() {
    try {
      return ResourceUtil.loadText(Objects.requireNonNull(
        PhpWebServerValidator.class.getClassLoader().getResourceAsStream("scripts/phpdebugger-validator.php")));
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
