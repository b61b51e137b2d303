// The host example's Docker command: a Docker or Docker Compose interpreter read from its settings as the IDE reads them, reached
// through the registered credentials types, process managers and troubleshooting collectors (the project's classes by name).
package host;

import static host.RunHost.call;
import static host.RunHost.callOn;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.troubleshooting.TroubleInfoCollector;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

final class DockerHost {
  private static final String ACCOUNT = "Docker";
  private final Project project;
  private final PrintStream out;

  DockerHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /**
   * docker-interpreter [--exec] [--path PHP] IMAGE | COMPOSE_FILE[,COMPOSE_FILE...] SERVICE: adds the interpreter (account "Docker" on
   * DOCKER_HOST or the local socket), makes it the project's interpreter, prints the troubleshooting report and runs "PHP -v" in it.
   */
  int interpreter(List<String> allArgs) {
    List<String> args = new ArrayList<>();
    boolean exec = false;
    String php = "/usr/local/bin/php";
    for (int i = 0; i < allArgs.size(); i++) {
      if (allArgs.get(i).equals("--exec")) exec = true;
      else if (allArgs.get(i).equals("--path") && i + 1 < allArgs.size()) php = allArgs.get(++i);
      else args.add(allArgs.get(i));
    }
    boolean compose = !args.isEmpty() && args.get(0).matches(".*\\.ya?ml(,.*)?");
    if (args.size() != (compose ? 2 : 1)) {
      out.println("usage: docker-interpreter [--exec] [--path PHP] IMAGE | COMPOSE_FILE[,COMPOSE_FILE...] SERVICE");
      return 2;
    }
    addAccount();
    Element remoteData = new Element("remote_data").setAttribute("INTERPRETER_PATH", php).setAttribute("DOCKER_ACCOUNT_NAME", ACCOUNT);
    String name;
    if (compose) {
      remoteData.setAttribute("DOCKER_COMPOSE_SERVICE_NAME", args.get(1));
      for (String file : args.get(0).split(",")) remoteData.addContent(new Element("compose-file").setAttribute("path", new File(file).getAbsolutePath()));
      remoteData.addContent(new Element("type_data").setAttribute("command", exec ? "exec" : "run"));
      name = "Docker Compose PHP (" + args.get(1) + ")";
    }
    else {
      remoteData.setAttribute("DOCKER_IMAGE_NAME", args.get(0));
      name = "Docker PHP (" + args.get(0) + ")";
    }
    Element interpreterElement = new Element("interpreter").setAttribute("name", name)
      .setAttribute("home", (compose ? "docker-compose://" : "docker://") + "DATA").addContent(remoteData);
    try {
      @SuppressWarnings("unchecked") List<Object> loaded = (List<Object>)callOn(
        Class.forName("com.jetbrains.php.config.interpreters.PhpInterpretersSerializer"), null, "deserialize", project,
        new Element("component").addContent(new Element("interpreters").addContent(interpreterElement)));
      Object interpreter = RunHost.saveInterpreter(project, loaded.get(0));
      Object facade = callOn(Class.forName("com.jetbrains.php.config.PhpProjectConfigurationFacade"), null, "getInstance", project);
      call(call(facade, "getProjectConfiguration"), "setInterpreterName", name);
      Object data = call(interpreter, "getPhpSdkAdditionalData");
      Object typeData = call(data, "getTypeData");
      out.println("interpreter " + name + ": " + call(interpreter, "getHomePath") + " (" + call(data, "getRemoteConnectionType") +
                  (typeData == null ? "" : ", start command " + typeData) + ")");
      for (TroubleInfoCollector collector : TroubleInfoCollector.EP_SETTINGS.getExtensionList()) {
        out.println("== " + collector + " ==");
        out.print(collector.collectInfo(project));
        out.println();
      }
      Object processManager = callOn(Class.forName("com.jetbrains.php.remote.PhpRemoteProcessManager"), null, "getInstance", data);
      Object runner = call(processManager, "getRemoteProcessRunner", data);
      out.println("runner: " + runner.getClass().getSimpleName());
      Object output = call(runner, "getProcessOutput", project, data, new GeneralCommandLine(php, "-v"), "PHP version", null);
      out.print(call(output, "getStdout"));
      return 0;
    }
    catch (InvocationTargetException e) {
      out.println(php + " -v: " + e.getCause().getMessage());
      return 1;
    }
    catch (ReflectiveOperationException e) {
      out.println("the project's Docker support is not in the build: " + e);
      return 1;
    }
  }

  /** The account the interpreter names, as the user sets it up in the IDE: the engine at DOCKER_HOST, else the local socket. */
  private static void addAccount() {
    if (RemoteServersManager.getInstance().findByName(ACCOUNT, DockerCloudType.getInstance()) != null) return;
    DockerCloudConfiguration configuration = new DockerCloudConfiguration();
    String dockerHost = System.getenv("DOCKER_HOST");
    configuration.setApiUrl(dockerHost != null && !dockerHost.isEmpty() ? dockerHost : "unix:///var/run/docker.sock");
    RemoteServersManager.getInstance().addServer(new RemoteServer<DockerCloudConfiguration>() {
      @Override public @NotNull String getName() { return ACCOUNT; }

      @Override public @NotNull ServerType<DockerCloudConfiguration> getType() { return DockerCloudType.getInstance(); }

      @Override public @NotNull DockerCloudConfiguration getConfiguration() { return configuration; }
    });
  }


}
