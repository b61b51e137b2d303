package host;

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

class HostExampleServeTest {
  /**
   * Runs the host in this JVM with its output caught as UTF-8. A wrong exit code fails with the
   * host's output as the message.
   */
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void staticPagesAreServedAndThePhpPageRunsThroughPhpCgi(@TempDir Path dir) throws Exception {
    Path site = Files.createDirectory(dir.resolve("site"));
    Files.writeString(site.resolve("index.html"), "<p>static page</p>\n");
    Files.writeString(site.resolve("notes.txt"), "some notes\n");
    Files.writeString(site.resolve("hello.php"), "<?php echo 'from ' . 'PHP';\n");
    // Paths after the folder are relative to it. Each answer prints "path -> status type" and then
    // the body on the following lines.
    String output = run(0, "serve", site.toString(), "index.html", "notes.txt", "hello.php");
    assertTrue(output.matches("(?s).*/site/index\\.html -> 200 text/html.*\n<p>static page</p>\n.*"), output);
    assertTrue(output.matches("(?s).*/site/notes\\.txt -> 200 text/plain.*\nsome notes\n.*"), output);
    assertTrue(output.matches("(?s).*/site/hello\\.php -> 200 .*\nfrom PHP\n.*"), output);
  }

  @Test
  void thePhpPageGetsItsQueryAndFormAndAFatalErrorEndsThePage(@TempDir Path dir) throws Exception {
    Path site = Files.createDirectory(dir.resolve("phpforms"));
    Files.writeString(site.resolve("greet.php"), "<?php echo 'Hi ', $_GET['name'], ' by ', $_SERVER['REQUEST_METHOD'], ' ', http_build_query($_POST), \"\\n\";\n");
    Files.writeString(site.resolve("broken.php"), "<?php\necho \"before\\n\";\nno_such_function();\necho \"after\\n\";\n");
    // --post makes the following request a POST with that form body, while Ann's request, before
    // it, stays a GET. broken.php's 500 makes the exit code 1.
    String output = run(1, "serve", site.toString(), "greet.php?name=Ann", "--post", "color=blue&size=2", "greet.php?name=Bo", "broken.php");
    // The space before \n is the empty http_build_query of an empty $_POST.
    assertTrue(output.matches("(?s).*GET \\S+/phpforms/greet\\.php\\?name=Ann -> 200 .*\nHi Ann by GET \n.*"), output);
    assertTrue(output.matches("(?s).*POST \\S+/phpforms/greet\\.php\\?name=Bo -> 200 .*\nHi Bo by POST color=blue&size=2\n.*"), output);
    // The fatal error keeps the output printed before it, sets status 500 and ends the page, so
    // "after" never appears.
    assertTrue(output.matches("(?s).*/phpforms/broken\\.php -> 500 .*\nbefore\n.*"), output);
    assertFalse(output.contains("\nafter\n"), output);
  }

  @Test
  void theProjectsOwnFolderServesItsPhpPages(@TempDir Path dir) throws Exception {
    // 6 * 7 = 42 proves both query parameters arrived.
    Files.writeString(dir.resolve("calc.php"), "<?php echo $_GET['a'] * $_GET['b'], \"\\n\";\n");
    String output = run(0, "--project", dir.toString(), "serve", dir.toString(), "calc.php?a=6&b=7");
    assertTrue(output.matches("(?s).*/calc\\.php\\?a=6&b=7 -> 200 .*\n42\n.*"), output);
    // the host closes its project at the end, so the project's FastCGI service has stopped its php-cgi
    for (ProcessHandle cgi : ProcessHandle.current().descendants().filter(p -> p.info().command().orElse("").contains("php-cgi")).toList()) {
      // get throws a TimeoutException if a php-cgi is still running 10 seconds after the host
      // returned.
      cgi.onExit().get(10, java.util.concurrent.TimeUnit.SECONDS);
    }
  }

  @Test
  void aFolderServesItsIndexAndAMissingFileIsNotFound(@TempDir Path dir) throws Exception {
    Path site = Files.createDirectory(dir.resolve("pages"));
    Files.createDirectory(site.resolve("docs"));
    Files.writeString(site.resolve("docs/index.html"), "docs index\n");
    // ../outside.txt must not escape the served folder, so it answers 404. Any 404 makes the exit
    // code 1.
    String output = run(1, "serve", site.toString(), "docs", "missing.html", "../outside.txt");
    assertTrue(output.matches("(?s).*/pages/docs -> 200 .*\ndocs index\n.*"), output);
    assertTrue(output.contains("/pages/missing.html -> 404"), output);
    assertTrue(output.contains("outside.txt -> 404"), output);
    // A run with no failed path prints "serving" as the very first text.
    assertEquals(0, run(0, "serve", site.toString(), "docs/index.html").indexOf("serving"));
  }
}
