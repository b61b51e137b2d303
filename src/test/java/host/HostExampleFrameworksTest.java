package host;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.drupal.hooks.DrupalHookIndexDescription;
import com.jetbrains.php.drupal.hooks.DrupalHooksIndex;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** The PHP test and framework commands behind the edition check: new-test, run-config and the WordPress, Drupal and Joomla features. */
class HostExampleFrameworksTest {
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void newTestIsWrittenAsTheDialogIsAnswered(@TempDir Path dir) throws Exception {
    Path calc = Files.writeString(Files.createDirectory(dir.resolve("src")).resolve("Calc.php"), """
      <?php
      namespace App;

      class Calc {
          public function add($a, $b) { return $a + $b; }
          public function sub($a, $b) { return $a - $b; }
      }
      """);
    String output = run(0, "--project", dir.toString(), "new-test", calc.toString(), "5:22", "Namespace=App\\Tests", "sub=true");
    assertTrue(output.contains("src/CalcTest.php:\n<?php\n\nnamespace App\\Tests;\n\nuse PHPUnit\\Framework\\TestCase;\n\nclass CalcTest extends TestCase\n"), output);
    assertTrue(output.endsWith(Files.readString(dir.resolve("src/CalcTest.php"))), output);
    // a test file that is there already: the action's error in one line
    assertTrue(run(1, "--project", dir.toString(), "new-test", calc.toString(), "5:22").startsWith("error: Unable to create the directory CalcTest.php\n"));
    assertTrue(output.contains("public function testSub()") && output.contains("public function testAdd()"), output);
    // the generated methods are laid out when the action's command ends
    assertTrue(output.contains("{\n    public function test") && output.contains("    }\n\n    public function test"), output);
    // no namespace line where the namespace is empty
    assertTrue(run(0, "--project", dir.toString(), "new-test", calc.toString(), "5:22", "Namespace=", "Directory=" + dir.resolve("t"))
      .contains("CalcTest.php:\n<?php\n\nuse PHPUnit"));
    // an absolute folder is taken as it is; a refused dialog gives its own message
    String tests = dir.resolve("tests/Unit").toString();
    assertTrue(run(0, "--project", dir.toString(), "new-test", calc.toString(), "5:22", "Directory=" + tests).startsWith(tests + "/CalcTest.php:\n"));
    String refused = run(1, "--project", dir.toString(), "new-test", calc.toString(), "5:22", "Namespace=1bad");
    assertTrue(refused.contains("OK refused: '1bad' is not a valid namespace"), refused);
  }

  @Test
  void newTestFileNameFollowsTheClassName(@TempDir Path dir) throws Exception {
    Path calc = Files.writeString(dir.resolve("Calc.php"), "<?php\nclass Calc {\n    public function add() {}\n}\n");
    String output = run(0, "--project", dir.toString(), "new-test", calc.toString(), "3:8", "Test class name=CalcDivTest");
    assertTrue(output.startsWith(dir.resolve("CalcDivTest.php") + ":\n") && output.contains("class CalcDivTest "), output);
  }

  @Test
  void newTestWithAnAnswerTheDialogCannotTakeWritesNothing(@TempDir Path dir) throws Exception {
    Path calc = Files.writeString(dir.resolve("Calc.php"), "<?php\nclass Calc {\n    public function add() {}\n}\n");
    String output = run(1, "--project", dir.toString(), "new-test", calc.toString(), "3:8", "Colour=red");
    assertTrue(output.contains("the dialog has no field Colour that takes red\nno test was created") && Files.notExists(dir.resolve("CalcTest.php")), output);
  }

  @Test
  void newTestAnswersItsDialogOnADisplayToo(@TempDir Path dir) throws Exception {
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/Xvfb")), "Xvfb is not installed");
    Path calc = Files.writeString(dir.resolve("Calc.php"), "<?php\nclass Calc {\n    public function add() {}\n}\n");
    String display = ":" + (120 + ProcessHandle.current().pid() % 40);
    Process xvfb = new ProcessBuilder("/usr/bin/Xvfb", display).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    try {
      Thread.sleep(1000);
      ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                                                  "-Djava.awt.headless=false", "-Didea.system.path=" + dir.resolve("system"), BehindEditionCheck.class.getName(),
                                                  "--project", dir.toString(), "new-test", calc.toString(), "3:8", "add=true")
        .redirectOutput(dir.resolve("out").toFile()).redirectError(ProcessBuilder.Redirect.DISCARD);
      builder.environment().put("DISPLAY", display);
      Process child = builder.start();
      boolean ended = child.waitFor(120, TimeUnit.SECONDS);
      if (!ended) child.destroyForcibly();
      String output = Files.readString(dir.resolve("out"));
      assertTrue(ended && child.exitValue() == 0 && output.contains("public function testAdd()"), output);
    }
    finally {
      xvfb.destroy();
    }
  }

  @Test
  void rectorRunsTheSelectionWithTheNearestConfig(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("rector.php"), "<?php\nreturn static function (Rector\\Config\\RectorConfig $config): void {};\n");
    Path src = Files.createDirectory(dir.resolve("src"));
    Files.writeString(src.resolve("A.php"), "<?php class A {}\n");
    String output = run(0, "--project", dir.toString(), "run-config", src.resolve("A.php").toString());
    assertTrue(output.startsWith("A.php (Rector)"), output);
    assertTrue(output.contains("<option value=\"" + src.resolve("A.php") + "\" />"), output);
    assertTrue(output.contains("<option name=\"rectorConfigPath\" value=\"" + dir.resolve("rector.php") + "\" />"), output);
    // a folder with PHP files runs as a PHPUnit directory, Rector near or not
    String folder = run(0, "--project", dir.toString(), "run-config", src.toString());
    assertTrue(folder.startsWith("src (PHPUnit)\n") && folder.contains(" directory=\"" + src + "\" scope=\"Directory\""), folder);
  }

  @Test
  void rectorTakesOneOfTwoConfigsInTheSameFolder(@TempDir Path dir) throws Exception {
    for (String name : new String[]{"rector.php", "rector-ci.php"}) {
      Files.writeString(dir.resolve(name), "<?php\nreturn static function (Rector\\Config\\RectorConfig $config): void {};\n");
    }
    Path file = Files.writeString(Files.createDirectory(dir.resolve("src")).resolve("A.php"), "<?php class A {}\n");
    assertTrue(run(0, "--project", dir.toString(), "run-config", file.toString()).startsWith("A.php (Rector)"));
  }

  /** A project folder whose workspace settings switch the framework's integration on. */
  private static void switchOn(Path project, String component) throws Exception {
    Files.writeString(Files.createDirectories(project.resolve(".idea")).resolve("workspace.xml"),
                      "<project version=\"4\">\n  " + component + "\n</project>\n");
  }

  @Test
  void wordPressHooksCompleteAndLeadToTheCallbackAndTheInvocation(@TempDir Path dir) throws Exception {
    switchOn(dir, "<component name=\"WordPressConfiguration\" enabled=\"true\" />");
    Path plugin = Files.writeString(Files.createDirectories(dir.resolve("wp-content/plugins/hello")).resolve("hello.php"), """
      <?php
      function my_init() {
        do_action('my_custom_hook', 1);
      }
      add_action('init', 'my_init');
      add_action('my_custom_hook', 'my_listener');
      function my_listener($n) {}
      has_action('');
      """);
    String text = Files.readString(plugin);
    assertTrue(run(0, "--project", dir.toString(), "complete", plugin.toString(), "8:13").contains("my_custom_hook"));
    String callback = run(0, "--project", dir.toString(), "goto", plugin.toString(), String.valueOf(text.indexOf("'my_init')") + 2));
    assertTrue(callback.startsWith("hello.php:2:1: function my_init()"), callback);
    String markers = run(0, "--project", dir.toString(), "markers", plugin.toString());
    assertTrue(markers.contains("6: Invoked in:<br/> 'hello.php'<br/>\n  -> hello.php:3: do_action('my_custom_hook', 1)\n"), markers);
  }

  @Test
  void drupalModuleIsDetectedAndItsHookImplementationsLeadToTheirDeclarations(@TempDir Path dir) throws Exception {
    Path module = Files.createDirectory(dir.resolve("mymod"));
    Files.writeString(module.resolve("mymod.info"), "name = My module\ncore = 7.x\n");
    Path implementation = Files.writeString(module.resolve("mymod.module"), "<?php\nfunction mymod_menu() {\n  return array();\n}\n");
    Files.writeString(module.resolve("mymod.api.php"), "<?php\n/**\n * Define menu items.\n */\nfunction hook_menu() {\n}\n");
    assertTrue(run(0, "--project", module.toString(), "startup").contains("A Drupal module was detected"));
    switchOn(module, "<component name=\"DrupalConfiguration\" enabled=\"true\" version=\"7\" />");
    String markers = run(0, "--project", module.toString(), "markers", implementation.toString());
    assertTrue(markers.contains("2: Documented in:<br/> 'mymod.api.php'<br/>\n  -> mymod.api.php:5: function hook_menu() {\n"), markers);
  }

  @Test
  void drupalHookInvocationsAreIndexedOnceAValidVersionIsSet(@TempDir Path dir) throws Exception {
    switchOn(dir, "<component name=\"DrupalConfiguration\" enabled=\"true\" version=\"0\" />");
    Files.writeString(dir.resolve("mymod.module"), "<?php\nfunction mymod_cron() {\n  module_invoke_all('my_event');\n}\n");
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    try {
      assertEquals(List.of(), List.copyOf(FileBasedIndex.getInstance().getAllKeys(DrupalHooksIndex.KEY, project)));
      DrupalDataService settings = DrupalDataService.getInstance(project);
      DrupalDataService.State state = settings.getState();
      state.setVersion(7);
      settings.setState(state);
      assertEquals(List.of("my_event"), FileBasedIndex.getInstance().getAllKeys(DrupalHooksIndex.KEY, project).stream()
        .map(DrupalHookIndexDescription::getName).toList());
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project);
    }
  }

  @Test
  void joomlaStartupPrintsWhatItsEnableActionPosts(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("index.php"), "<?php\ndefine('_JEXEC', 1);\n");
    String startup = run(0, "--project", dir.toString(), "startup", "Enable Support");
    assertTrue(startup.contains("\nJoomla: Set the Joomla code style for this project? [Set]\n") && startup.endsWith("3 notification(s)\n"), startup);
  }

  @Test
  void joomlaQueryArgumentsAreInjectedAsSql(@TempDir Path dir) throws Exception {
    switchOn(dir, "<component name=\"JoomlaConfiguration\" enabled=\"true\" />");
    Files.writeString(dir.resolve("database.php"), """
      <?php
      class JDatabaseQuery {
        public function select($columns): JDatabaseQuery { return $this; }
        public function from($tables): JDatabaseQuery { return $this; }
      }
      class JDatabaseDriver {
        public function getQuery($new = false): JDatabaseQuery { return new JDatabaseQuery(); }
      }
      """);
    Path query = Files.writeString(dir.resolve("query.php"), """
      <?php
      function load(JDatabaseDriver $db) {
        $db->getQuery(true)->select("a.id, a.title")->from('#__content AS a');
      }
      """);
    String output = run(0, "--project", dir.toString(), "injections", query.toString());
    assertTrue(output.contains("SQL:\n  3:32 'SELECT ' + 'a.id, a.title' + '"), output);
    assertTrue(output.contains("2 injection(s)"), output);
  }

  @Test
  void joomlaWhereOfADeleteQueryIsInjectedAfterTheDelete(@TempDir Path dir) throws Exception {
    switchOn(dir, "<component name=\"JoomlaConfiguration\" enabled=\"true\" />");
    Files.writeString(dir.resolve("database.php"), """
      <?php
      class JDatabaseQuery {
        public function delete($table = null): JDatabaseQuery { return $this; }
        public function where($conditions): JDatabaseQuery { return $this; }
      }
      class JDatabaseDriver {
        public function getQuery($new = false): JDatabaseQuery { return new JDatabaseQuery(); }
      }
      """);
    Path query = Files.writeString(dir.resolve("query.php"), """
      <?php
      function drop(JDatabaseDriver $db) {
        $db->getQuery(true)->delete('#__content')->where('id = 7');
      }
      """);
    String output = run(0, "--project", dir.toString(), "injections", query.toString());
    assertTrue(output.contains("SQL:\n  3:53 'DELETE #__content where ' + 'id = 7' + ''"), output);
  }

  @Test
  void joomlaGroupIsInjectedAfterItsQueryAndBeforeTheOrder(@TempDir Path dir) throws Exception {
    switchOn(dir, "<component name=\"JoomlaConfiguration\" enabled=\"true\" />");
    Files.writeString(dir.resolve("database.php"), """
      <?php
      class JDatabaseQuery {
        public function select($columns): JDatabaseQuery { return $this; }
        public function from($tables): JDatabaseQuery { return $this; }
        public function group($columns): JDatabaseQuery { return $this; }
        public function order($columns): JDatabaseQuery { return $this; }
      }
      class JDatabaseDriver {
        public function getQuery($new = false): JDatabaseQuery { return new JDatabaseQuery(); }
      }
      """);
    Path query = Files.writeString(dir.resolve("query.php"), """
      <?php
      function byCategory(JDatabaseDriver $db) {
        $db->getQuery(true)->select('catid')->from('content')->group('catid')->order('catid');
      }
      """);
    String output = run(0, "--project", dir.toString(), "injections", query.toString());
    assertTrue(output.contains("'SELECT catid FROM content group by ' + 'catid' + ' ORDER BY catid'\n"), output);
  }

  @Test
  void joomlaSelectPutsItsJoinsBeforeTheOrder(@TempDir Path dir) throws Exception {
    switchOn(dir, "<component name=\"JoomlaConfiguration\" enabled=\"true\" />");
    Files.writeString(dir.resolve("database.php"), """
      <?php
      class JDatabaseQuery {
        public function select($columns): JDatabaseQuery { return $this; }
        public function from($tables): JDatabaseQuery { return $this; }
        public function leftJoin($table): JDatabaseQuery { return $this; }
        public function order($columns): JDatabaseQuery { return $this; }
      }
      class JDatabaseDriver {
        public function getQuery($new = false): JDatabaseQuery { return new JDatabaseQuery(); }
      }
      """);
    Path query = Files.writeString(dir.resolve("query.php"), """
      <?php
      function load(JDatabaseDriver $db) {
        $db->getQuery(true)->select('a.id')->from('content AS a')->leftJoin('users AS u ON u.id = a.uid')->order('a.id');
      }
      """);
    String output = run(0, "--project", dir.toString(), "injections", query.toString());
    assertTrue(output.contains("'SELECT ' + 'a.id' + '  FROM content AS a  LEFT JOIN users AS u ON u.id = a.uid ORDER BY a.id'\n"), output);
  }

  @Test
  void behatStepsLeadToTheContextMethodsThatDefineThem(@TempDir Path dir) throws Exception {
    Files.writeString(Files.createDirectories(dir.resolve("vendor/behat")).resolve("Context.php"),
                      "<?php\nnamespace Behat\\Behat\\Context;\ninterface Context {}\n");
    Files.writeString(Files.createDirectories(dir.resolve("features/bootstrap")).resolve("FeatureContext.php"), """
      <?php
      class FeatureContext implements \\Behat\\Behat\\Context\\Context {
          /** @Given I have :count apples */
          public function iHaveApples($count) {}
          /** @When /^I eat (\\d+) apples?$/ */
          public function iEat($n) {}
      }
      """);
    Path feature = Files.writeString(dir.resolve("features/apples.feature"),
                                     "Feature: Apples\n  Scenario: eating\n    Given I have 5 apples\n    When I eat 2 apples\n    Then nothing happens\n");
    String text = Files.readString(feature);
    String given = run(0, "--project", dir.toString(), "goto", feature.toString(), String.valueOf(text.indexOf("I have 5")));
    assertTrue(given.startsWith("FeatureContext.php:4:5: public function iHaveApples($count)"), given);
    String when = run(0, "--project", dir.toString(), "goto", feature.toString(), String.valueOf(text.indexOf("I eat 2")));
    assertTrue(when.startsWith("FeatureContext.php:6:5: public function iEat($n)"), when);
    assertTrue(run(1, "--project", dir.toString(), "goto", feature.toString(), String.valueOf(text.indexOf("nothing"))).contains("cannot resolve"));
  }
}
