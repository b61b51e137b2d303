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

class SmartyIncludeGotoTest {
  private static String gotoAt(Path file, int offset) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Only the printed line is checked; the exit code is ignored.
    HostExample.run(new String[]{"goto", file.toString(), String.valueOf(offset)}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    return bytes.toString(StandardCharsets.UTF_8).trim();
  }

  @Test
  void includedFileNameResolvesToTheTemplate(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("parts"));
    Files.writeString(dir.resolve("parts/footer.tpl"), "<footer/>");
    String text = "<p>{include file='parts/footer.tpl'}</p>";
    Path page = Files.writeString(dir.resolve("page.tpl"), text);
    // Offset +2 lands inside the file name, not on its first character. The target is printed as
    // name:line:column: text.
    assertEquals("footer.tpl:1:1: <footer/>", gotoAt(page, text.indexOf("footer.tpl") + 2));
  }

  @Test
  void missingIncludedFileIsUnresolved(@TempDir Path dir) throws Exception {
    // The shorthand form without file= is also read as an include target.
    String text = "{include 'nothere.tpl'}";
    Path page = Files.writeString(dir.resolve("page.tpl"), text);
    assertEquals("cannot resolve nothere.tpl", gotoAt(page, text.indexOf("nothere") + 1));
  }
}
