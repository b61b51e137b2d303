package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** format FILE on PHP (behind the edition check) and Blade files, by the project's code style. */
class HostExampleFormatTest {
  private static String run(Path project, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    String[] all = new String[args.length + 2];
    all[0] = "--project";
    all[1] = project.toString();
    System.arraycopy(args, 0, all, 2, args.length);
    int code = HostExample.run(all, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    return code + "\n" + bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
  }

  @Test
  void phpFileIsReindentedAndSpacedByTheProjectCodeStyle(@TempDir Path project) throws Exception {
    Files.createDirectories(project.resolve(".idea/codeStyles"));
    Files.writeString(project.resolve(".idea/codeStyles/Project.xml"), """
      <component name="ProjectCodeStyleConfiguration">
        <code_scheme name="Project" version="173">
          <codeStyleSettings language="PHP">
            <option name="CLASS_BRACE_STYLE" value="1" />
            <option name="IF_BRACE_FORCE" value="3" />
            <indentOptions>
              <option name="INDENT_SIZE" value="2" />
            </indentOptions>
          </codeStyleSettings>
        </code_scheme>
      </component>
      """);
    Path file = project.resolve("a.php");
    Files.writeString(file, """
      <ul>
      <?php
      namespace App;
      class Foo extends Bar
      {
      private $x=1;
      public function run($a,$b){
      if($a>$b) return $a+$b;
      foo($a, [1,2]);
      // done
      }
      }
      ?>
      <li><?= $x ?></li>
      </ul>
      """);
    assertEquals("""
      0
      <ul>
      <?php

      namespace App;
      class Foo extends Bar {
        private $x = 1;

        public function run($a, $b)
        {
          if ($a > $b) {
            return $a + $b;
          }
          foo($a, [1, 2]);
          // done
        }
      }
      ?>
      <li><?= $x ?></li>
      </ul>
      """, run(project, "format", file.toString()));
  }

  @Test
  void enumBackedTypeColonAndABareBlockInAFunction(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("e.php"), "<?php\nenum Dir:string{ case Up = 'u'; }\nfunction f() {\n{ $b = 2; }\n}\n");
    assertEquals("0\n<?php\nenum Dir: string\n{\n    case Up = 'u';\n}\n\nfunction f()\n{\n    {\n        $b = 2;\n    }\n}\n",
                 run(project, "format", file.toString()));
  }

  @Test
  void emptyFileStaysAsItIsAndEnterOpensALine(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("empty.php"), "");
    assertEquals("0\n", run(project, "format", file.toString()));
    assertEquals("0\n\ncaret at 2:1\n", run(project, "enter", file.toString(), "1:1"));
  }

  @Test
  void closureUseTakesASpaceAfterTheParameters(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("c.php"), "<?php\n$f = function($x)use($y){return $x+$y;};\n");
    assertEquals("0\n<?php\n$f = function ($x) use ($y) {\n    return $x + $y;\n};\n", run(project, "format", file.toString()));
  }

  @Test
  void declarationStartsAtItsAttributesIndent(@TempDir Path project) throws Exception {
    Files.writeString(Files.createDirectories(project.resolve(".idea")).resolve("php.xml"),
                      "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>");
    Path file = Files.writeString(project.resolve("fa.php"), "<?php\n#[Attribute]\nclass Meta {}\n\n#[Meta]\nfunction f() { return 1; }\n\n"
                                                            + "class K {\n#[Meta]\npublic function g() { return 2; }\n    #[Meta]\n    public int $p = 3;\n}\n");
    assertEquals("0\n<?php\n#[Attribute]\nclass Meta\n{\n}\n\n#[Meta]\nfunction f()\n{\n    return 1;\n}\n\nclass K\n{\n    #[Meta]\n"
                 + "    public function g()\n    {\n        return 2;\n    }\n\n    #[Meta]\n    public int $p = 3;\n}\n", run(project, "format", file.toString()));
  }

  @Test
  void nullsafeArrowIsSpacedAsTheArrowAndItsLineBreakKeptByTheSettings(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("n.php"), "<?php\n$c = $q ?->go() ?-> n;\n$d = $this -> v;\n$e = $q\n    ?->go();\n");
    assertEquals("0\n<?php\n$c = $q?->go()?->n;\n$d = $this->v;\n$e = $q\n    ?->go();\n", run(project, "format", file.toString()));
    Files.writeString(Files.createDirectories(project.resolve(".idea/codeStyles")).resolve("Project.xml"),
                      "<component name=\"ProjectCodeStyleConfiguration\"><code_scheme name=\"Project\" version=\"173\"><codeStyleSettings "
                      + "language=\"PHP\"><option name=\"KEEP_LINE_BREAKS\" value=\"false\" /></codeStyleSettings></code_scheme></component>");
    assertEquals("0\n<?php\n$c = $q?->go()?->n;\n$d = $this->v;\n$e = $q?->go();\n", run(project, "format", file.toString()));
  }

  @Test
  void namespaceOfARelativeNameStaysNextToItsSeparator(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("r.php"), "<?php\nnamespace App;\n$k = namespace\\Q::class;\n");
    assertEquals("0\n<?php\n\nnamespace App;\n$k = namespace\\Q::class;\n", run(project, "format", file.toString()));
  }

  @Test
  void bladeDirectiveBlocksIndentTheirContent(@TempDir Path project) throws Exception {
    Path file = project.resolve("page.blade.php");
    Files.writeString(file, """
      @section('content')
      <div>
      @if($items)
      <ul>
        <li>{{ $items[0] }}</li>
      </ul>
      @else
      <p>none</p>
      @endif
      </div>
      @php
      $a = 1;
        $b = 2;
      @endphp
      @endsection
      """);
    assertEquals("""
      0
      @section('content')
          <div>
          @if($items)
              <ul>
                <li>{{ $items[0] }}</li>
              </ul>
          @else
              <p>none</p>
          @endif
          </div>
          @php
              $a = 1;
                $b = 2;
          @endphp
      @endsection
      """, run(project, "format", file.toString()));
  }

  @Test
  void bladeCaseClosedByEndswitchWithoutASwitchIsFormatted(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("case.blade.php"), "@case(1)\n<p>one</p>\n@endswitch\n");
    assertEquals("0\n@case(1)\n    <p>one</p>\n@endswitch\n", run(project, "format", file.toString()));
  }
}
