package com.jetbrains.php.remote.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.docker.remote.DockerComposeCredentialsEditorLanguageContribution;
import com.intellij.troubleshooting.TroubleInfoCollector;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeLifecycle;
import com.jetbrains.php.remote.interpreter.ui.PhpProjectConfigComponentProvider;
import com.jetbrains.php.remote.PhpRemoteProcessManager;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeRemoteProcessRunner;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeStartCommand;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeTypeData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import host.HostExample;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The Docker and Docker Compose interpreters as the descriptor registers them (the host loads the plug-ins first). */
class PhpDockerRemoteProcessManagerTest {
  /**
   * Both fixtures and the registered server share this account name, and credentials find their
   * server by it.
   */
  private static final String ACCOUNT = "Docker (test)";
  private static RemoteServer<DockerCloudConfiguration> ourServer;
  private static Project ourProject;

  @BeforeAll
  static void loadPlugins(@TempDir Path dir) {
    assertEquals(0, HostExample.run(new String[]{"--project", dir.toString(), "load"}, new PrintStream(OutputStream.nullOutputStream())));
    ourProject = ProjectManager.getInstance().loadAndOpenProject(dir);
    DockerCloudConfiguration configuration = new DockerCloudConfiguration();
    // This API URL is echoed back in the trouble report checked later.
    configuration.setApiUrl("unix:///var/run/docker.sock");
    // A Docker server is registered under ACCOUNT so that Docker credentials resolve. No engine
    // listens behind the socket URL, which is why runs below fail for want of an engine.
    ourServer = new RemoteServer<>() {
      @Override public @NotNull String getName() { return ACCOUNT; }

      @Override public @NotNull ServerType<DockerCloudConfiguration> getType() { return DockerCloudType.getInstance(); }

      @Override public @NotNull DockerCloudConfiguration getConfiguration() { return configuration; }
    };
    RemoteServersManager.getInstance().addServer(ourServer);
  }

  @AfterAll
  static void removeAccount() {
    // The server is removed so it does not outlive this class in the shared manager.
    RemoteServersManager.getInstance().removeServer(ourServer);
  }

  private static PhpRemoteSdkAdditionalData docker(String image) {
    PhpRemoteSdkAdditionalData data = new PhpRemoteSdkAdditionalData("/usr/local/bin/php");
    DockerCredentialsHolder credentials = new DockerCredentialsHolder();
    credentials.setAccountName(ACCOUNT);
    credentials.setImageName(image);
    data.setCredentials(DockerCredentialsType.getInstance().getCredentialsKey(), credentials);
    return data;
  }

  private static PhpRemoteSdkAdditionalData compose(String service, List<String> files) {
    PhpRemoteSdkAdditionalData data = new PhpRemoteSdkAdditionalData("/usr/local/bin/php");
    DockerComposeCredentialsHolder credentials = new DockerComposeCredentialsHolder();
    credentials.setAccountName(ACCOUNT);
    credentials.setComposeServiceName(service);
    credentials.setComposeFilePaths(files);
    data.setCredentials(DockerComposeCredentialsType.getInstance().getCredentialsKey(), credentials);
    return data;
  }

  @Test
  void aDockerInterpreterRunsThroughItsManagerAndIsRefusedForWantOfAnEngine() throws Exception {
    PhpRemoteSdkAdditionalData data = docker("php:8-cli");
    PhpRemoteProcessManager manager = PhpRemoteProcessManager.getInstance(data);
    assertInstanceOf(PhpDockerRemoteProcessManager.class, manager);
    // Both the one-shot output path and the raw process path refuse with ExecutionException when
    // no engine is reachable.
    ExecutionException e = assertThrows(ExecutionException.class, () -> manager.getRemoteProcessRunner(data)
      .getProcessOutput(ourProject, data, new GeneralCommandLine("php", "-v"), "PHP version", null));
    assertTrue(e.getMessage().contains("No Docker engine is available"), e.getMessage());
    assertThrows(ExecutionException.class, () -> manager.getRemoteProcessRunner(data)
      .getRemoteProcess(ourProject, data, new GeneralCommandLine("php", "-v")));
  }

  @Test
  void aComposeInterpreterGetsTheComposeRunnerAndIsRefusedForWantOfAnEngine() throws Exception {
    PhpRemoteSdkAdditionalData data = compose("php", List.of("/nonexistent/docker-compose.yml"));
    PhpRemoteProcessManager manager = PhpRemoteProcessManager.getInstance(data);
    assertInstanceOf(PhpDockerRemoteProcessManager.class, manager);
    // The compose runner is one shared instance, and the manager hands out that same object.
    assertSame(PhpDockerComposeRemoteProcessRunner.getInstance(), manager.getRemoteProcessRunner(data));
    // Compose interpreters do not run background processes.
    assertFalse(manager.getRemoteProcessRunner(data).canRunBackgroundProcess(ourProject, data));
    ExecutionException e = assertThrows(ExecutionException.class, () -> manager.getRemoteProcessRunner(data)
      .getRemoteProcess(ourProject, data, new GeneralCommandLine("php", "-v")));
    assertTrue(e.getMessage().contains("No Docker engine is available"), e.getMessage());
  }

  @Test
  void anUnknownAccountIsReportedBeforeAnyEngineIsTried() throws Exception {
    PhpRemoteSdkAdditionalData data = docker("php:8-cli");
    ((DockerCredentialsHolder)data.connectionCredentials().getCredentials()).setAccountName("nobody");
    ExecutionException e = assertThrows(ExecutionException.class, () -> PhpRemoteProcessManager.getInstance(data).getRemoteProcessRunner(data)
      .getProcessOutput(ourProject, data, new GeneralCommandLine("php", "-v"), "PHP version", null));
    assertFalse(e.getMessage().contains("engine"), e.getMessage());
  }

  @Test
  void theComposeStartCommandIsSavedWithTheInterpreterAndLoadedBack() {
    PhpRemoteSdkAdditionalData data = compose("php", List.of("/srv/app/docker-compose.yml", "/srv/app/docker-compose.dev.yml"));
    data.setTypeData(new PhpDockerComposeTypeData(PhpDockerComposeStartCommand.EXEC));
    Element element = new Element("interpreter");
    data.save(element);
    PhpInterpreter interpreter = new PhpInterpreter();
    interpreter.setHomePath(data.getSdkId());
    PhpRemoteSdkAdditionalData loaded = PhpRemoteSdkAdditionalData.loadRemote(interpreter, element, null);
    assertEquals("/usr/local/bin/php", loaded.getInterpreterPath());
    assertEquals(new PhpDockerComposeTypeData(PhpDockerComposeStartCommand.EXEC), loaded.getTypeData());
    assertEquals(PhpDockerComposeStartCommand.EXEC, PhpDockerComposeRemoteProcessRunner.getDockerComposeCommand(loaded));
    DockerComposeCredentialsHolder credentials = (DockerComposeCredentialsHolder)loaded.connectionCredentials().getCredentials();
    // The compose file paths come back in their saved order.
    assertEquals(List.of("/srv/app/docker-compose.yml", "/srv/app/docker-compose.dev.yml"), credentials.getComposeFilePaths());
    assertEquals("php", credentials.getComposeServiceName());
  }

  @Test
  void withoutTypeDataAComposeInterpreterStartsANewContainer() {
    PhpRemoteSdkAdditionalData data = compose("php", List.of("/srv/app/docker-compose.yml"));
    // With no type data set, the command defaults to RUN, which starts a new container.
    assertEquals(PhpDockerComposeStartCommand.RUN, PhpDockerComposeRemoteProcessRunner.getDockerComposeCommand(data));
  }

  @Test
  void typeDataReadsAnyLetterCaseAndFallsBackToRun() {
    // A null element loads as null. The attribute is trimmed and read in any case, and an unknown
    // value or missing attribute falls back to RUN. Saving always writes lower case, so "EXEC" is
    // saved as "exec".
    assertNull(PhpDockerComposeTypeData.load(null));
    assertEquals(PhpDockerComposeStartCommand.EXEC, PhpDockerComposeTypeData.load(new Element("t").setAttribute("command", "EXEC")).getCommand());
    assertEquals(PhpDockerComposeStartCommand.UP, PhpDockerComposeTypeData.load(new Element("t").setAttribute("command", " up ")).getCommand());
    assertEquals(PhpDockerComposeStartCommand.RUN, PhpDockerComposeTypeData.load(new Element("t").setAttribute("command", "start")).getCommand());
    assertEquals(PhpDockerComposeStartCommand.RUN, PhpDockerComposeTypeData.load(new Element("t")).getCommand());
    assertEquals("exec", new PhpDockerComposeTypeData(PhpDockerComposeStartCommand.EXEC).save(new Element("t")).getAttributeValue("command"));
  }

  @Test
  void sdkPropertiesNameTheImageItsShortNameAndTheService() throws Exception {
    PhpRemoteSdkAdditionalData tagged = docker("php:8-cli");
    // The short name is the image name before ':', so "php:8-cli" gives "php". An untagged image
    // yields no short key, and a blank service yields an empty map.
    assertEquals(Map.of("image-name", "php:8-cli", "image-name-short", "php"), PhpRemoteProcessManager.getInstance(tagged).getSdkProperties(tagged));
    PhpRemoteSdkAdditionalData bare = docker("php");
    assertEquals(Map.of("image-name", "php"), PhpRemoteProcessManager.getInstance(bare).getSdkProperties(bare));
    PhpRemoteSdkAdditionalData service = compose("app", List.of("/srv/app/docker-compose.yml"));
    assertEquals(Map.of("service", "app"), PhpRemoteProcessManager.getInstance(service).getSdkProperties(service));
    PhpRemoteSdkAdditionalData noService = compose("", List.of("/srv/app/docker-compose.yml"));
    assertEquals(Map.of(), PhpRemoteProcessManager.getInstance(noService).getSdkProperties(noService));
  }

  @Test
  void theComposeVersionComesFromTheFilesOwnVersionField(@TempDir Path dir) throws Exception {
    Path v37 = Files.writeString(dir.resolve("docker-compose.yml"), "version: '3.7'\nservices:\n  php:\n    image: php:8-cli\n");
    Path noVersion = Files.writeString(dir.resolve("compose.yaml"), "services:\n  php:\n    image: php:8-cli\n");
    // Only the file's own version field counts. A file without one, a missing file, and null
    // credentials all give null rather than throwing.
    assertEquals("3.7", PhpDockerComposeRemoteProcessRunner.getComposeVersion(credentials(v37.toString())));
    assertNull(PhpDockerComposeRemoteProcessRunner.getComposeVersion(credentials(noVersion.toString())));
    assertNull(PhpDockerComposeRemoteProcessRunner.getComposeVersion(credentials(dir.resolve("missing.yml").toString())));
    assertNull(PhpDockerComposeRemoteProcessRunner.getComposeVersion(null));
  }

  private static DockerComposeCredentialsHolder credentials(String file) {
    DockerComposeCredentialsHolder holder = new DockerComposeCredentialsHolder();
    holder.setComposeServiceName("php");
    holder.setComposeFilePaths(List.of(file));
    return holder;
  }

  @Test
  void fillSettingsPutsTheExecutableInTheEntrypointOrAtTheHeadOfTheCommand() {
    GeneralCommandLine commandLine = new GeneralCommandLine("php", "-d", "display_errors=1", "script.php");
    commandLine.setWorkDirectory(new File("/opt/project"));
    commandLine.getEnvironment().put("APP_ENV", "test");
    DockerComposeCredentialsHolder holder = credentials("/srv/app/docker-compose.yml");

    ComposeServiceRunCmd run = DockerComposeServiceClient.getInstance(new RemoteDockerRuntime()).runServiceCmd();
    // With true, the executable "php" becomes the entrypoint and the rest becomes the command. The
    // work directory, service, files and environment are copied across, and JETBRAINS_REMOTE_RUN=1
    // is added next to the caller's variables.
    PhpDockerComposeRemoteProcessRunner.fillSettings(commandLine, holder, run, true);
    assertArrayEquals(new String[]{"php"}, run.getEntrypoint());
    assertArrayEquals(new String[]{"-d", "display_errors=1", "script.php"}, run.getCommand());
    assertEquals("/opt/project", run.getWorkingDir());
    assertEquals("php", run.getServiceName());
    assertEquals(List.of("/srv/app/docker-compose.yml"), run.getConfigurationPaths());
    assertEquals(Map.of("JETBRAINS_REMOTE_RUN", "1", "APP_ENV", "test"), run.getEnvironment());

    ComposeServiceRunCmd keep = DockerComposeServiceClient.getInstance(new RemoteDockerRuntime()).runServiceCmd();
    // A value the caller already set is kept, not overwritten with "1".
    commandLine.getEnvironment().put("JETBRAINS_REMOTE_RUN", "0");
    PhpDockerComposeRemoteProcessRunner.fillSettings(commandLine, holder, keep, false);
    // With false, no entrypoint is set and the whole command line, executable included, becomes
    // the command.
    assertNull(keep.getEntrypoint());
    assertArrayEquals(new String[]{"php", "-d", "display_errors=1", "script.php"}, keep.getCommand());
    assertEquals("0", keep.getEnvironment().get("JETBRAINS_REMOTE_RUN"));
  }

  @Test
  void theCoverageFileKeepsOnlyItsNameInTheContainer() throws Exception {
    PhpRemoteSdkAdditionalData data = compose("php", List.of("/srv/app/docker-compose.yml"));
    var manager = PhpRemoteProcessManager.getInstance(data).getCoverageResultManager(data);
    // Only the file name survives: "/tmp/run1/cov.xml" maps to "/opt/phpstorm-coverage/cov.xml".
    assertEquals("/opt/phpstorm-coverage/cov.xml", manager.processCoverageFile("/tmp/run1/cov.xml"));
  }

  @Test
  void composeCredentialsAreValidatedServerFirstThenFilesThenService() {
    // Validation reports one problem in a fixed order: server, then configuration files, then
    // service. An empty file list is reported even when a service is named.
    assertTrue(compose("php", List.of()).validate(ourProject, null).contains("Configuration file(s)"));
    assertTrue(compose("", List.of("/srv/app/docker-compose.yml")).validate(ourProject, null).contains("Service"));
    PhpRemoteSdkAdditionalData noServer = compose("", List.of());
    ((DockerComposeCredentialsHolder)noServer.connectionCredentials().getCredentials()).setAccountName(null);
    assertTrue(noServer.validate(ourProject, null).contains("Server"));
    PhpRemoteSdkAdditionalData complete = compose("php", List.of("/srv/app/docker-compose.yml"));
    // For compose, the connection's presentable name is the service name.
    assertEquals("php", complete.getRemoteConnectionPresentableName());
    String error = complete.validate(ourProject, null);
    // A complete interpreter may still fail for other reasons, such as the file not existing, so
    // only server and service errors are ruled out.
    assertTrue(error == null || !error.contains("Service") && !error.contains("Server"), error);
  }

  @Test
  void theComposeEditorContributionHandsOnTheRegisteredPhpContributor() {
    // This takes the first registered contribution and expects it to be the PHP one.
    DockerComposeCredentialsEditorLanguageContribution<?> contribution = DockerComposeCredentialsEditorLanguageContribution.EP_NAME.getExtensionList().get(0);
    assertEquals("/opt/.phpstorm_helpers", contribution.getDefaultHelpersPath());
    assertSame(CredentialsLanguageContribution.EP_NAME.findExtensionOrFail(DockerComposeCredentialsPhpContributor.class), contribution.getLanguageContribution());
  }

  @Test
  void theTroubleReportDescribesTheCurrentDockerComposeInterpreter() {
    TroubleInfoCollector collector = TroubleInfoCollector.EP_SETTINGS.getExtensionList().stream()
      .filter(c -> c.toString().equals("Docker")).findFirst().orElseThrow();
    // With no interpreter chosen, the report ends with a fixed line.
    PhpProjectConfigurationFacade.getInstance(ourProject).getProjectConfiguration().setInterpreterName(null);
    assertTrue(collector.collectInfo(ourProject).endsWith("No PHP interpreter is chosen\n"));

    // The space in the path checks that the file name is quoted in the report.
    PhpRemoteSdkAdditionalData data = compose("php", List.of("/srv/my app/docker-compose.yml"));
    data.setTypeData(new PhpDockerComposeTypeData(PhpDockerComposeStartCommand.EXEC));
    PhpInterpreter interpreter = new PhpInterpreter();
    interpreter.setName("compose-php");
    // The interpreter is added at project level, so choosing it by name below finds it.
    interpreter.setIsProjectLevel(true);
    interpreter.setHomePath(data.getSdkId());
    interpreter.setPhpSdkAdditionalData(data);
    PhpInterpretersManagerImpl.getInstance(ourProject).addInterpreter(interpreter);
    PhpProjectConfigurationFacade.getInstance(ourProject).getProjectConfiguration().setInterpreterName("compose-php");

    String report = collector.collectInfo(ourProject);
    assertTrue(report.contains("Docker Compose service: php\n"), report);
    assertTrue(report.contains("Docker Compose file: \"/srv/my app/docker-compose.yml\"\n"), report);
    assertTrue(report.contains("=====DOCKER EXECUTION COMMAND=====\nExecution Command : EXEC\n"), report);
    assertTrue(report.contains("API URL : unix:///var/run/docker.sock\n"), report);
    assertTrue(report.contains("Effective CLI connection parameters (-H / DOCKER_HOST) : [-H, unix:///var/run/docker.sock]\n"), report);
    // The report lists the project's base path mapped to "/opt/project".
    assertTrue(report.contains("\"/opt/project\" : \"" + ourProject.getBasePath() + " false\"\n"), report);
  }

  @Test
  void theContainerRowShowsTheInterpretersContainerSettingsForDockerOnly() {
    PhpProjectConfigComponentProvider provider = PhpProjectConfigComponentProvider.EP_NAME.getExtensionList().stream()
      .filter(p -> p.getClass().getName().contains(".docker.")).findFirst().orElseThrow();
    PhpProjectConfigComponentProvider.PhpProjectConfigComponent component = provider.create(ourProject);
    assertTrue(provider.isChildComponent(component));
    PhpRemoteSdkAdditionalData data = docker("php:8-cli");
    assertTrue(component.isAvailable(data));
    // The container row is offered for plain Docker interpreters but not for compose ones.
    assertFalse(component.isAvailable(compose("php", List.of("/srv/app/docker-compose.yml"))));
    component.onInterpreterChange("docker-interpreter-1", data);
    TextFieldWithBrowseButton field = find(component.getMainPanel(), TextFieldWithBrowseButton.class);
    // The field shows the volume mapping of the base path to /opt/project and cannot be edited.
    assertEquals("-v " + ourProject.getBasePath() + ":/opt/project", field.getText());
    assertFalse(field.getTextField().isEditable());
    component.disposeUI();
  }

  /**
   * This is a depth-first search that returns the first match, or null if nothing matches.
   */
  private static <T> T find(Container container, Class<T> aClass) {
    for (Component child : container.getComponents()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
      if (child instanceof Container) {
        T found = find((Container)child, aClass);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  void theLifecycleChoiceConnectsOnlyForExec() {
    // Only EXEC attaches to a running container; UP and RUN both start with RUN.
    assertEquals(PhpDockerComposeStartCommand.EXEC, new PhpDockerComposeLifecycle(PhpDockerComposeStartCommand.EXEC).getStartCommand());
    assertEquals(PhpDockerComposeStartCommand.RUN, new PhpDockerComposeLifecycle(PhpDockerComposeStartCommand.UP).getStartCommand());
    assertEquals(PhpDockerComposeStartCommand.RUN, new PhpDockerComposeLifecycle(PhpDockerComposeStartCommand.RUN).getStartCommand());
  }

  @Test
  void quietComposeOutputLosesTheServicePrefixOfItsOwnServiceOnly() throws Exception {
    PhpRemoteSdkAdditionalData data = compose("php", List.of("/srv/app/docker-compose.yml"));
    // Only the "php  | " prefix of the interpreter's own service is removed in quiet mode. The "db
    // | " line and plain lines pass through unchanged.
    String script = "printf 'php  | PHP 8.2.0 (cli)\\ndb  | ready\\nplain line\\n'";
    assertEquals("PHP 8.2.0 (cli)\ndb  | ready\nplain line\n", stdout(data, script, false));
    // In verbose mode the service prefix is kept.
    assertEquals("php  | PHP 8.2.0 (cli)\n", stdout(data, "printf 'php  | PHP 8.2.0 (cli)\\n'", true));
  }

  private static String stdout(PhpRemoteSdkAdditionalData data, String script, boolean verbose) throws Exception {
    Process process = new ProcessBuilder("sh", "-c", script).start();
    ProcessHandler handler = PhpDockerComposeRemoteProcessRunner.getInstance()
      .createRemoteProcessHandler(process, "php -v", StandardCharsets.UTF_8, data, verbose);
    // StringBuffer is synchronized, because listener callbacks may run off the test thread.
    StringBuffer text = new StringBuffer();
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) text.append(event.getText());
      }
    });
    // The listener is attached before startNotify so no early output is missed.
    handler.startNotify();
    // The wait is capped at 30 seconds, so a hung process fails the test instead of blocking it.
    assertTrue(handler.waitFor(30_000));
    return text.toString();
  }
}
