// The host example: does the IDE's part of starting the plug-ins (reads the descriptors, creates what they register) and runs one command.
package host;

import com.intellij.ide.plugins.PluginDescriptorRegistry;
import com.intellij.ide.plugins.PluginDescriptorRegistry.Declaration;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.*;

public final class HostExample {
  private final PrintStream out;
  private final Application application;
  private final Project project;

  private HostExample(PrintStream out, Path projectFolder) {
    this.out = out;
    this.application = ApplicationImpl.getOrCreate(false);
    this.project = ProjectManager.getInstance().loadAndOpenProject(projectFolder);
  }

  public static void main(String[] args) {
    int code = run(args, System.out);
    System.exit(code);
  }

  /** Usage: [--project DIR] COMMAND ARGS...; returns the exit code. */
  public static int run(String[] args, PrintStream out) {
    List<String> rest = new ArrayList<>(List.of(args));
    Path folder = Path.of(".");
    if (rest.size() >= 2 && rest.get(0).equals("--project")) {
      folder = Path.of(rest.get(1));
      rest = rest.subList(2, rest.size());
    }
    if (rest.isEmpty()) {
      out.println("usage: [--project DIR] load");
      return 2;
    }
    HostExample host = new HostExample(out, folder);
    String command = rest.get(0);
    List<String> commandArgs = rest.subList(1, rest.size());
    switch (command) {
      case "load":
        return host.load();
      default:
        out.println("unknown command: " + command);
        return 2;
    }
  }

  /** Creates every class the descriptors register and prints how many of each kind; fails naming each class that could not be created. */
  private int load() {
    PluginDescriptorRegistry registry = PluginDescriptorRegistry.getInstance();
    Map<String, int[]> counts = new TreeMap<>();
    List<String> failures = new ArrayList<>();
    registry.getExtensions().forEach((name, declarations) -> {
      PluginDescriptorRegistry.ExtensionPointDeclaration point = registry.getExtensionPoint(name);
      for (Declaration declaration : declarations) {
        ComponentManager area = point != null && "IDEA_PROJECT".equals(point.area()) ? project : application;
        create("extension " + name, String.valueOf(ExtensionPointImpl.implementationClassName(declaration)), counts, failures, () -> {
          if (point == null) throw new IllegalStateException("extension point " + name + " is not declared");
          Object extension = ExtensionPointImpl.createExtension(declaration, area);
          String implementation = ExtensionPointImpl.implementationClassName(declaration);
          if (point.beanClass() != null && implementation != null) {
            Class.forName(implementation, true, declaration.plugin().getPluginClassLoader());
          }
          return extension;
        });
      }
    });
    for (Declaration declaration : registry.getServices()) {
      boolean projectLevel = declaration.name().endsWith("projectService");
      String service = Objects.requireNonNullElse(declaration.get("serviceInterface"), declaration.get("serviceImplementation"));
      create(projectLevel ? "project service" : "application service", service, counts, failures,
             () -> (projectLevel ? project : application).getService(Class.forName(service, true, declaration.plugin().getPluginClassLoader())));
    }
    for (Declaration declaration : registry.getActions()) {
      create(declaration.kind(), declaration.name(), counts, failures, () -> ActionManager.getInstance().getAction(declaration.name()));
    }
    for (Declaration declaration : registry.getListeners()) {
      ComponentManager area = declaration.kind().equals("projectListeners") ? project : application;
      create(declaration.kind().equals("projectListeners") ? "project listener" : "application listener", declaration.get("class"), counts, failures,
             () -> area.instantiateClass(declaration.get("class"), declaration.plugin()));
    }
    counts.forEach((kind, count) -> out.println(kind + ": " + count[1] + " of " + count[0] + " created"));
    failures.forEach(failure -> out.println("FAILED " + failure));
    return failures.isEmpty() ? 0 : 1;
  }

  private interface Creation { Object create() throws Exception; }

  private static void create(String kind, String name, Map<String, int[]> counts, List<String> failures, Creation creation) {
    int[] count = counts.computeIfAbsent(kind, k -> new int[2]);
    count[0]++;
    try {
      if (creation.create() == null) throw new IllegalStateException("nothing was created");
      count[1]++;
    }
    catch (Throwable e) {
      failures.add(kind + " " + name + ": " + e);
    }
  }
}
