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

class HostExamplePhingTest {
  /**
   * Prepends --project and puts the exit code on the first line of the returned text, so a test
   * can check code and output in one comparison.
   */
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
  void listsTargetsOfBuildFileThroughItsDomWithPropertiesExpanded(@TempDir Path project) throws Exception {
    Path build = project.resolve("build.xml");
    // ${out} in the description must expand to "build" from the property above.
    Files.writeString(build, """
      <project name="app" default="dist">
        <property name="out" value="build"/>
        <target name="prepare" description="Creates ${out}"/>
        <target name="dist" depends="prepare"/>
      </project>
      """);
    String output = run(project, "phing", build.toString());
    assertTrue(output.startsWith("0\n"), output);
    assertTrue(output.contains("project app (default target dist)"), output);
    assertTrue(output.contains("  prepare - Creates build"), output);
    // dist is marked [default] because the project's default attribute names it. Its depends list
    // is printed after the name.
    assertTrue(output.contains("  dist [default] depends: prepare"), output);
  }

  @Test
  void propertyValuesReferringToEarlierPropertiesAreExpanded(@TempDir Path project) throws Exception {
    Path build = project.resolve("build.xml");
    // app's value uses ${root}, which is declared on an earlier line, and must expand to /srv/app.
    Files.writeString(build, """
      <project name="site" default="deploy">
        <property name="root" value="/srv"/>
        <property name="app" value="${root}/app"/>
        <target name="deploy" description="Copies to ${app}"/>
      </project>
      """);
    String output = run(project, "phing", build.toString());
    assertTrue(output.contains("  deploy [default] - Copies to /srv/app"), output);
  }

  @Test
  void otherXmlFilesAreNotPhingBuildFiles(@TempDir Path project) throws Exception {
    Path file = project.resolve("phpunit.xml");
    Files.writeString(file, "<phpunit bootstrap=\"vendor/autoload.php\"/>");
    String output = run(project, "phing", file.toString());
    // Line separators are normalized to \n so the exact comparison also holds where the platform
    // separator differs.
    assertEquals("1\nnot a Phing build file: " + file + "\n", output.replace(System.lineSeparator(), "\n"));
  }
}
