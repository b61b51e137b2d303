// The host example's serve command: a folder opened as a project, served by the built-in web server (with the registered
// web server file handlers) on a free loopback port, and pages fetched from it over HTTP.
package host;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import org.jetbrains.builtInWebServer.BuiltInWebServer;

import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

final class WebServerHost {
  private final PrintStream out;
  private final Predicate<Throwable> refusedByLicence;
  private final Project hostProject;

  WebServerHost(PrintStream out, Predicate<Throwable> refusedByLicence, Project hostProject) {
    this.out = out;
    this.refusedByLicence = refusedByLicence;
    this.hostProject = hostProject;
  }

  /**
   * serve DIR [--post FORM] PATH[?QUERY]...: prints each page's status and body (a page after --post is sent the form's
   * fields, name=value&..., as a POST); exit 1 when a page is not served with 200.
   */
  int serve(List<String> args) {
    if (args.size() < 2) { out.println("usage: serve DIR [--post FORM] PATH[?QUERY]..."); return 2; }
    Path folder = Path.of(args.get(0)).toAbsolutePath().normalize();
    if (!Files.isDirectory(folder)) { out.println("not a folder: " + args.get(0)); return 2; }
    // the host's own project folder is served as that open project, as the IDE does not open a folder twice
    boolean opened = !folder.toString().replace('\\', '/').equals(hostProject.getBasePath());
    Project project = opened ? ProjectManager.getInstance().loadAndOpenProject(folder) : hostProject;
    try (BuiltInWebServer server = BuiltInWebServer.start(0)) {
      useLocalPhp(project);
      out.println("serving " + folder + " as project " + project.getName() + " on port " + server.getPort());
      HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
      int rc = 0;
      for (int i = 1; i < args.size(); i++) {
        String form = args.get(i).equals("--post") && i + 2 < args.size() ? args.get(i + 1) : null;
        if (form != null) i += 2;
        String path = args.get(i);
        int query = path.indexOf('?');
        String url = server.getUrl(project, query < 0 ? path : path.substring(0, query)) + (query < 0 ? "" : path.substring(query));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30));
        if (form != null) {
          request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        out.println((form == null ? "GET " : "POST ") + url + " -> " + response.statusCode() + " " + response.headers().firstValue("Content-Type").orElse(""));
        out.print(response.body().endsWith("\n") || response.body().isEmpty() ? response.body() : response.body() + "\n");
        if (response.statusCode() == 500 && refusedByLicence.test(new IllegalStateException(response.body()))) {
          out.println(path + ": not run: the licence check refused the PHP file type, so the PHP handler could not take the page");
        }
        if (response.statusCode() != 200) rc = 1;
      }
      return rc;
    }
    catch (Exception e) {
      out.println("serving failed: " + e);
      return 1;
    }
    finally {
      if (opened) ProjectManager.getInstance().closeAndDispose(project);
    }
  }

  /** The project's interpreter is php from PATH (when there is one), as the PHP settings would set it: php-cgi is looked for beside it. */
  private static void useLocalPhp(Project project) throws ReflectiveOperationException {
    String path = System.getenv("PATH");
    for (String folder : path == null ? new String[0] : path.split(File.pathSeparator)) {
      File php = new File(folder, "php");
      if (!php.isFile() || !php.canExecute()) continue;
      Object interpreter = Class.forName("com.jetbrains.php.config.interpreters.PhpInterpreter").getConstructor().newInstance();
      interpreter.getClass().getMethod("setName", String.class).invoke(interpreter, "PHP");
      interpreter.getClass().getMethod("setHomePath", String.class).invoke(interpreter, php.getAbsolutePath());
      RunHost.saveInterpreter(project, interpreter);
      Object facade = project.getService(Class.forName("com.jetbrains.php.config.PhpProjectConfigurationFacade"));
      Object configuration = facade.getClass().getMethod("getProjectConfiguration").invoke(facade);
      configuration.getClass().getMethod("setInterpreterName", String.class).invoke(configuration, "PHP");
      return;
    }
  }
}
