package host;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The settings command on an Xvfb display that the test starts: every registered settings page opens and shows its settings, a change
 * made on a page is applied and holds in the next run, and a value the page refuses is reported with its message.
 */
class HostExampleSettingsPagesTest {
  /** The start of each run: behind the edition check, on a backend that runs unattended (where the port forwarding page is shown). */
  public static void main(String[] args) {
    PhpFileType.INSTANCE.getName();
    ApplicationImpl.getOrCreate(false);
    UnattendedHostManager.getInstance().setDirectMode();
    // The host's exit code becomes the process's exit code, which settingsFrom puts on its first
    // line.
    System.exit(HostExample.run(args, System.out));
  }

  @Test
  void everyPageOpensAndAppliedChangesHold(@TempDir Path project, @TempDir Path system) throws Exception {
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/Xvfb")), "Xvfb is not installed");
    Path composerJson = Files.writeString(project.resolve("composer.json"), "{}\n");
    Path composer = Files.writeString(project.resolve("composer"), "");
    // Display :80 to :119, from the pid, so test JVMs with different pids modulo 40 use different
    // displays. For example, pid 12345 gives :105.
    String display = ":" + (80 + (ProcessHandle.current().pid() % 40));
    Process xvfb = new ProcessBuilder("/usr/bin/Xvfb", display, "-screen", "0", "1280x1024x24")
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    try {
      // Xvfb is not checked for readiness. A second is given for it to accept clients before the
      // first run.
      Thread.sleep(1000);
      String list = settings(display, project, system);
      // The page list prints "id<TAB>title" lines; the id is the text before the first tab.
      List<String> ids = list.lines().filter(line -> line.contains("\t")).map(line -> line.substring(0, line.indexOf('\t'))).toList();
      assertTrue(ids.containsAll(List.of("reference.webide.settings.project.settings.php", "reference.settings.php.composer",
                                         "reference.webide.settings.project.settings.php.debug", "settings.php.quality.tools.php.code.sniffer",
                                         "editor.preferences.twigOptions", "editor.preferences.phpOptions", "reference.settings.php.debug.templates",
                                         "remoteDev.portForwarding")), list);
      // an untouched page opened again is not modified: what its first run saved reads back as it was
      for (int run = 0; run < 2; run++) {
        // Two runs: the first may save the page's state, and the second reads that state back and
        // must still find it unmodified.
        String untouched = settings(display, project, system, "reference.settings.php.composer");
        assertTrue(untouched.endsWith("\nmodified: false\n"), untouched);
      }
      // In each list, every entry but the last is a label=value passed with --set. The last is
      // text the output must show after the change, such as the saved XML.
      Map<String, List<String>> changes = Map.of(
        "reference.webide.settings.project.settings.php", List.of("PHP language level=8.0", "php_language_level=\"8.0\""),
        "settings.php.quality.tools.php.code.sniffer", List.of("Configuration/PHP_CodeSniffer path=" + project.resolve("phpcs"),
                                                               "tool_path=\"" + project.resolve("phpcs") + "\""),
        "reference.settings.php.composer", List.of("Path to composer.json=" + composerJson, "Path to composer=" + composer,
                                                   "<executable path=\"" + composer + "\" />"),
        "reference.webide.settings.project.settings.php.debug", List.of("Debug port=9010", "<xdebug_debug_ports port=\"9010\" />"),
        "editor.preferences.twigOptions", List.of("Insert closing delimiter automatically=false",
                                                  "<option name=\"closingDelimiterAutoInsertion\" value=\"false\" />"),
        "Configurable.PHP.Blade", List.of("Use default settings=false", "Add Directive=press", "Directive name=datetime", "Has parameter=true",
                                          "PHP prefix=<?php echo (", "PHP suffix=)->format('m/d/Y'); ?>",
                                          "<data directive=\"@datetime\" prefix=\"&lt;?php echo (\" suffix=\")-&gt;format('m/d/Y'); ?&gt;\""));
      for (String id : ids) {
        // A page with no change gets List.of(""), so subList(0, 0) sets nothing and the page must
        // report modified: false.
        List<String> change = changes.getOrDefault(id, List.of(""));
        List<String> args = new ArrayList<>(List.of(id));
        for (String set : change.subList(0, change.size() - 1)) args.addAll(List.of("--set", set));
        String output = settings(display, project, system, args.toArray(String[]::new));
        // The exit code 0 and then the page header.
        assertTrue(output.startsWith("0\npage '"), output);
        assertTrue(changes.containsKey(id) ? output.contains("\nchanged ") && output.contains(change.get(change.size() - 1))
                                           : output.endsWith("\nmodified: false\n"), output);
      }

      // Each run is a new JVM, so these pages show what the earlier runs saved.
      String php = settings(display, project, system, "reference.webide.settings.project.settings.php");
      assertTrue(php.contains("combo '8.0 ("), php);
      String blade = settings(display, project, system, "Configurable.PHP.Blade");
      // In the saved XML above, the Blade prefix and suffix were escaped, for example &lt;?php.
      // The page shows them unescaped.
      assertTrue(blade.contains("checkbox 'Use default settings' [ ]") && blade.contains("\n      @datetime | (\"<?php echo (\""), blade);
      String twig = settings(display, project, system, "editor.preferences.twigOptions");
      assertTrue(twig.contains("checkbox 'Insert closing delimiter automatically' [ ]"), twig);
      // a modal message that a field opens is printed and answered with its default choice
      String depth = settings(display, project, system, "reference.webide.settings.project.settings.php", "--set", "Call tree analysis depth=2");
      assertTrue(depth.contains("\nmessage 'Analysis Depth': ") && depth.contains("<option name=\"callTreeAnalysisDepth\" value=\"2\" />"), depth);
      String maybe = settings(display, project, system, "reference.webide.settings.project.settings.php", "--set", "Skip constant parameters=maybe");
      assertTrue(maybe.startsWith("1\n") && maybe.endsWith("not applied: 'Skip constant parameters' is a check box: true or false, not 'maybe'\n"), maybe);
      // from the real start the licence check refuses the level's change, and what it refused is not written
      String refused = settingsFrom(HostExample.class.getName(), display, project, system, "reference.webide.settings.project.settings.php", "--set", "PHP language level=8.1");
      assertTrue(refused.startsWith("1\n") && refused.contains("\nstopped at the licence check: "), refused);
      // The refused 8.1 left the 8.0 saved by the earlier change in php.xml.
      assertTrue(Files.readString(project.resolve(".idea/php.xml")).contains("php_language_level=\"8.0\""));
      String port = settings(display, project, system, "reference.webide.settings.project.settings.php.debug", "--set", "Debug port=ninety");
      // The refused value leaves the field at the 9010 saved earlier, and the run ends with 1.
      assertTrue(port.startsWith("1\n") && port.contains("field '9010'") && port.endsWith("not applied: Not a port (1-65535): ninety\n"), port);
      String emptyPath = settings(display, project, system, "reference.settings.php.composer", "--set", "Path to composer=");
      // The message is taken from PhpBundle, so the test follows the bundle's wording.
      assertTrue(emptyPath.startsWith("1\n") && emptyPath.contains("field '" + composer + "'") &&
                 emptyPath.endsWith("not applied: " + PhpBundle.message("framework.composer.path.form.empty.path.to.composer.executable") + "\n"),
                 emptyPath);
    }
    finally {
      // In finally, so the display server does not outlive a failed assertion.
      xvfb.destroy();
    }
  }

  /** Runs the settings command in a JVM of its own on the display; its exit code, a line break and its output. */
  private static String settings(String display, Path project, Path system, String... args) throws Exception {
    return settingsFrom(HostExampleSettingsPagesTest.class.getName(), display, project, system, args);
  }

  /** The same from the given start (HostExample's own: in front of the edition check). */
  private static String settingsFrom(String main, String display, Path project, Path system, String... args) throws Exception {
    // Each run gets a new JVM on the test's display, sharing one system path so saved state
    // carries over. headless false lets the pages open their Swing components.
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                                                   "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=false",
                                                   "-Didea.system.path=" + system, main,
                                                   "--project", project.toString(), "settings"));
    command.addAll(List.of(args));
    // Only stdout is kept. It is read to its end before waitFor, so the child can never block on a
    // full pipe.
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(false).redirectError(ProcessBuilder.Redirect.DISCARD);
    builder.environment().put("DISPLAY", display);
    Process child = builder.start();
    String output = new String(child.getInputStream().readAllBytes());
    // An exitValue call on a child still running would throw, so the wait is asserted first.
    assertTrue(child.waitFor(120, TimeUnit.SECONDS), output);
    return child.exitValue() + "\n" + output;
  }
}
