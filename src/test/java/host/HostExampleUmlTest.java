package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The PHP class diagram behind the edition check: the class at the caret with its supertypes, the members shown and the links. */
class HostExampleUmlTest {
  @Test
  void classDiagramShowsSupertypesMembersAndLinks(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("shapes.php"), """
      <?php
      namespace App;
      interface Shape { public function area(): float; }
      interface Named extends Shape { const KIND = 1; }
      trait Describes { public function describe() { } }
      abstract class Base implements Named { protected $id; }
      class Circle extends Base {
          use Describes;
          private $radius;
          public function area(): float { return 3.14 * $this->radius; }
          protected function scale($by, $keep) { }
      }
      """);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"--project", dir.toString(), "uml", file + ":11:25", "--visibility", "protected"},
                               new PrintStream(bytes, true, StandardCharsets.UTF_8));
    assertEquals("""
      PHP Classes: Circle
      node Circle (\\App\\Circle)
        Methods public area()
        Methods protected scale(by, keep)
      node Base (\\App\\Base)
        Fields protected id
      node Describes (\\App\\Describes)
        Methods public describe()
      node Named (\\App\\Named)
        Constants public KIND
      node Shape (\\App\\Shape)
        Methods public area()
      edge \\App\\Circle -> \\App\\Base GENERALIZATION (SOLID, DIAGRAM_GENERALIZATION_EDGE)
      edge \\App\\Circle -> \\App\\Describes INCLUDE (DASHED, DIAGRAM_REALIZATION_EDGE)
      edge \\App\\Base -> \\App\\Named REALIZATION (DASHED, DIAGRAM_REALIZATION_EDGE)
      edge \\App\\Named -> \\App\\Shape INTERFACE_GENERALIZATION (SOLID, DIAGRAM_REALIZATION_EDGE)
      """, bytes.toString(StandardCharsets.UTF_8));
    assertEquals(0, code);
  }

  @Test
  void backedEnumRealizesBackedEnum(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/php.xml"), "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = Files.writeString(dir.resolve("e.php"), "<?php\nenum Status: string { case On = 'on'; }\n");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    assertEquals(0, HostExample.run(new String[]{"--project", dir.toString(), "uml", file + ":2:7"}, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertTrue(out.contains("edge \\Status -> \\BackedEnum REALIZATION"), out);
  }

  @Test
  void aVisibilityLevelChosenInOneDiagramLeavesTheNextAlone(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("t.php"), "<?php\nclass T {\n  protected $name;\n}\n");
    HostExample.run(new String[]{"--project", dir.toString(), "uml", file.toString(), "--visibility", "public"}, new PrintStream(new ByteArrayOutputStream()));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    assertEquals(0, HostExample.run(new String[]{"--project", dir.toString(), "uml", file.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
    assertEquals("PHP Classes: T\nnode T (\\T)\n  Fields protected name\n", bytes.toString(StandardCharsets.UTF_8));
  }

  @Test
  void membersAreGroupedByCategory(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("s.php"), "<?php\nclass S {\n  protected $name;\n  const ONE = 1;\n  public $id;\n}\n");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    assertEquals(0, HostExample.run(new String[]{"--project", dir.toString(), "uml", file.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
    assertEquals("PHP Classes: S\nnode S (\\S)\n  Fields protected name\n  Fields public id\n  Constants public ONE\n", bytes.toString(StandardCharsets.UTF_8));
  }
}
