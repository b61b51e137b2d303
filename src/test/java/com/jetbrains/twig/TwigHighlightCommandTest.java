package com.jetbrains.twig;

import host.HostExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TwigHighlightCommandTest {
  private static String highlight(Path file) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"highlight", file.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, output);
    return output;
  }

  @Test
  void highlightsTagsAndFiltersOfATwigFile(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("list.twig"), "<ul>{% for u in users %}<li>{{ u.name|upper }}</li>{% endfor %}</ul>");
    String output = highlight(file);
    assertTrue(output.contains("(Twig):"), output);
    assertTrue(output.contains("7-10 TAG_NAME [TWIG_BACKGROUND, TWIG_KEYWORD]"), output);
    assertTrue(output.contains("37-38 FILTER [TWIG_BACKGROUND, TWIG_OPERATION_SIGN]"), output);
    assertTrue(output.contains("38-43 IDENTIFIER [TWIG_BACKGROUND, TWIG_IDENTIFIER]"), output);
    assertFalse(output.contains("error at"), output);
  }

  @Test
  void reportsSyntaxErrorsWithTheirPosition(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("broken.twig"), "ok\n{{ items|join(', ' }}\n");
    String output = highlight(file);
    assertTrue(output.contains("error at 2:19: Unclosed function call"), output);
  }
}
