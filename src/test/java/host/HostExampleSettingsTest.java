package host;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Settings from the project folder (each persistent service's state is read from its file under .idea and written back) and the framework detection at startup. */
class HostExampleSettingsTest {
  private static String run(Path project, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    String[] all = new String[args.length + 2];
    all[0] = "--project";
    all[1] = project.toString();
    System.arraycopy(args, 0, all, 2, args.length);
    int code = HostExample.run(all, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    return code + "\n" + bytes.toString(StandardCharsets.UTF_8);
  }

  @Test
  void languageLevelOfThePhpSettingsFileHolds(@TempDir Path project) throws Exception {
    Files.createDirectories(project.resolve(".idea"));
    Files.writeString(project.resolve(".idea/php.xml"), """
      <?xml version="1.0" encoding="UTF-8"?>
      <project version="4">
        <component name="PhpProjectSharedConfiguration" php_language_level="8.1" />
      </project>
      """);
    Path file = project.resolve("typed.php");
    Files.writeString(file, "<?php\nfunction scale(string $unit, int $count): float { return $count * 1.5; }\n");
    String output = run(project, "inspect", file.toString());
    assertTrue(output.contains("[PhpUnused]"), output);
    assertFalse(output.contains("[PhpUndefinedClassInspection]") || output.contains("[PhpLanguageLevelInspection]"), output);
  }

  @Test
  void listenersOfALanguageLevelChangeReadTheNewLevel(@TempDir Path dir) {
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    try {
      List<PhpLanguageLevel> seen = new ArrayList<>();
      project.getMessageBus().connect().subscribe(PhpProjectConfigurationFacade.StateChangedListener.LANGUAGE_LEVEL_CHANGED_TOPIC,
                                                  () -> seen.add(PhpLanguageLevel.current(project)));
      PhpProjectConfigurationFacade.getInstance(project).setLanguageLevel(PhpLanguageLevel.PHP800);
      assertEquals(List.of(PhpLanguageLevel.PHP800), seen);
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project);
    }
  }

  @Test
  void enableOnTheJoomlaNotificationHoldsInTheNextRun(@TempDir Path project) throws Exception {
    Files.writeString(project.resolve("mod_hello.xml"), "<extension type=\"module\" client=\"site\"><name>Hello</name></extension>\n");
    String enable = com.jetbrains.php.joomla.JoomlaBundle.message("action.enable.support.text");
    String first = run(project, "startup", enable);
    assertTrue(first.contains("performed " + enable), first);
    String workspace = Files.readString(project.resolve(".idea/workspace.xml"));
    assertTrue(workspace.matches("(?s).*<component name=\"JoomlaConfiguration\"[^>]* enabled=\"true\".*"), workspace);
    String next = run(project, "startup");
    assertTrue(next.endsWith("\n0 notification(s)\n"), next);
  }

  @Test
  void theJoomlaProjectTypeThatEnablingAppliesIsSaved(@TempDir Path project) throws Exception {
    Files.writeString(project.resolve("mod_hello.xml"), "<extension type=\"module\" client=\"site\"><name>Hello</name></extension>\n");
    String enable = com.jetbrains.php.joomla.JoomlaBundle.message("action.enable.support.text");
    assertTrue(run(project, "startup", enable).contains("performed " + enable));
    // the settings dialog answered with OK applies the project type its combo box shows: the first one
    String workspace = Files.readString(project.resolve(".idea/workspace.xml"));
    assertTrue(workspace.matches("(?s).*<component name=\"JoomlaConfiguration\"[^>]* joomlaExtensionType=\"J4COMPONENT\".*"), workspace);
  }

  @Test
  void startupFindsAWordPressPluginByTheWordsOfItsHeader(@TempDir Path project) throws Exception {
    Files.createDirectories(project.resolve("wp-admin"));
    Files.createDirectories(project.resolve("wp-includes"));
    Path plugin = Files.createDirectories(project.resolve("wp-content/plugins/hello"));
    Files.writeString(plugin.resolve("hello.php"), "<?php\n/*\nPlugin Name: Hello\nPlugin URI: https://example.org/hello\nDescription: Says hello.\n"
                                                   + "Version: 1.0\nAuthor: Ann\n*/\n");
    String output = run(project, "startup");
    assertTrue(output.contains(com.jetbrains.php.wordpress.WPBundle.message("wp.plugin.title.sentence") + ": "), output);
  }
}
