package com.jetbrains.smarty;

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

class SmartyHighlightCommandTest {
  private static String highlight(Path file) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // UTF-8 is used for both writing and reading the output, so the result does not depend on the
    // platform charset.
    int code = HostExample.run(new String[]{"highlight", file.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, output);
    return output;
  }

  @Test
  void highlightsTagsAndModifiersOfATemplate(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("list.tpl"), "<ul>{foreach $users as $u}<li>{$u.name|escape}</li>{/foreach}</ul>");
    String output = highlight(file);
    assertTrue(output.contains("(Smarty):"), output);
    // Ranges are end-exclusive offsets: "<ul>{" takes 0-4, so "foreach" is 5-12. "|" is at 38 and
    // "escape" takes 39-45.
    assertTrue(output.contains("5-12 PREDEFINED_FUNCTION [SMARTY_TEMPLATE, SMARTY_KEYWORD]"), output);
    assertTrue(output.contains("38-39 PIPE [SMARTY_TEMPLATE, SMARTY_OPERATION_SIGN]"), output);
    assertTrue(output.contains("39-45 IDENTIFIER [SMARTY_TEMPLATE, SMARTY_IDENTIFIER]"), output);
    assertFalse(output.contains("error at"), output);
  }

  @Test
  void reportsAMissingClosingTag(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("broken.tpl"), "{if $a}\nyes\n");
    assertTrue(highlight(file).contains("error at 3:1: Closing tag {/if} expected"));
  }
}
