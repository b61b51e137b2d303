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

class TwigGotoDeclarationTest {
  private static String gotoAt(Path file, String text, String marker) throws Exception {
    Files.writeString(file, text);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    HostExample.run(new String[]{"goto", file.toString(), String.valueOf(text.lastIndexOf(marker) + 1)},
                    new PrintStream(bytes, true, StandardCharsets.UTF_8));
    return bytes.toString(StandardCharsets.UTF_8).trim();
  }

  @Test
  void variableResolvesToItsSetAndLoopItemToTheForTag(@TempDir Path dir) throws Exception {
    String text = "{% set title = 'Hi' %}\n{% for item in items %}{{ item.name }}{% endfor %}\n{{ title|upper }}\n";
    assertEquals("vars.twig:1:8: title", gotoAt(dir.resolve("vars.twig"), text, "title"));
    assertEquals("vars.twig:2:8: item", gotoAt(dir.resolve("vars.twig"), text, "item.name"));
  }

  @Test
  void loopItemIsNotVisibleAfterTheLoop(@TempDir Path dir) throws Exception {
    String text = "{% for item in items %}{% endfor %}{{ item }}";
    // the variable after the loop is its own first occurrence, not the loop's item
    assertEquals("scope.twig:1:39: item", gotoAt(dir.resolve("scope.twig"), text, "item"));
  }

  @Test
  void includedTemplateNameResolvesToTheFileAndAMissingOneDoesNot(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("parts"));
    Files.writeString(dir.resolve("parts/footer.twig"), "<footer/>");
    String text = "<main>{% include 'parts/footer.twig' %}</main>{% extends 'missing.twig' %}";
    assertEquals("footer.twig:1:1: <footer/>", gotoAt(dir.resolve("page.twig"), text, "footer.twig"));
    assertEquals("cannot resolve missing.twig", gotoAt(dir.resolve("page.twig"), text, "missing"));
    assertEquals(dir.resolve("parts").toString(), gotoAt(dir.resolve("page.twig"), text, "parts/"));
  }
}
