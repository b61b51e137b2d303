package com.jetbrains.php.internal;

import host.HostExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The control-flow tool window (internal mode of the PHP IDE) through the host's controlflow command. */
class PhpControlFlowViewerTest {
  @Test
  void showsTheFunctionsInstructionsWithTheCaretsNeighbours(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("flow.php");
    Files.writeString(file, "<?php\nfunction f(array $items, int $limit) {\n  $total = 0;\n  foreach ($items as $item) {\n    $total += $item;\n  }\n" +
                            "  if ($total > $limit) {\n    $r = 1;\n  } else {\n    $r = 2;\n  }\n  return $r;\n}\n");
    // System properties are JVM-wide, so the old prefix is kept here for finally to put back.
    // Otherwise it would leak into other tests.
    String prefix = System.getProperty("idea.platform.prefix");
    // The control-flow viewer only runs as PhpStorm in internal mode.
    System.setProperty("idea.platform.prefix", "PhpStorm");
    System.setProperty("idea.is.internal", "true");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      // 8:5 is the start of `$r = 1;` in the if branch.
      assertEquals(0, HostExample.run(new String[]{"--project", dir.toString(), "controlflow", file.toString(), "8:5"}, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
      // a statement after a function comes from its declaration, printed with the function's instructions in between: both neighbours are marked
      Path top = Files.writeString(dir.resolve("top.php"), "<?php\nfunction g() {\n  return 1;\n}\n$a = g();\n");
      ByteArrayOutputStream after = new ByteArrayOutputStream();
      assertEquals(0, HostExample.run(new String[]{"--project", dir.toString(), "controlflow", top.toString(), "5:4"}, new PrintStream(after, true, StandardCharsets.UTF_8)));
      // Row layout: marker, predecessors after p:, successors after s:, instruction number, text.
      // `<` marks a predecessor of the caret's instruction, `*` the instruction itself and `>` a
      // successor.
      assertTrue(after.toString(StandardCharsets.UTF_8).contains("\n<   p:      s:       1: FUNCTION DECLARATION g\n"), after.toString(StandardCharsets.UTF_8));
      assertTrue(after.toString(StandardCharsets.UTF_8).contains("\n*   p:      s:       2: statement: $a = g();\n>   p:      s:       3:    CALL g()\n"), after.toString(StandardCharsets.UTF_8));
    }
    finally {
      if (prefix == null) System.clearProperty("idea.platform.prefix"); else System.setProperty("idea.platform.prefix", prefix);
      System.clearProperty("idea.is.internal");
    }
    String out = bytes.toString(StandardCharsets.UTF_8);
    // The first row carries no marker because it is not a neighbour of the caret.
    assertTrue(out.startsWith("  p:      s:       1: FUNCTION DECLARATION f\n"), out);
    // the loop's host is reached from before the loop and from the body's end, and goes to the body or past the loop
    assertTrue(out.contains("\n    p:4,12  s:6,13   5: HOST\n"), out);
    // the caret's assignment in the if branch: reached from its statement, going on to the return
    assertTrue(out.contains("\n<   p:      s:      18: statement: $r = 1;\n*   p:      s:23    19:    WRITE $r\n"), out);
    // The return at 23 is reached from both branches, 19 and 22.
    assertTrue(out.contains("\n>   p:19,22 s:      23: statement: return $r;\n"), out);
  }
}
