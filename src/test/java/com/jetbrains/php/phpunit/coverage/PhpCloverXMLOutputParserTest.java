package com.jetbrains.php.phpunit.coverage;

import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.util.PathMappingSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

import javax.xml.parsers.SAXParserFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class PhpCloverXMLOutputParserTest {

  private static PhpCloverXMLOutputParser parse(byte[] xml, PathMappingSettings mappings) throws Exception {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    // Null mappings keep the paths of the report as they are.
    PhpCloverXMLOutputParser parser = new PhpCloverXMLOutputParser(mappings);
    factory.newSAXParser().parse(new ByteArrayInputStream(xml), parser);
    return parser;
  }

  private static PhpCloverXMLOutputParser parse(String xml) throws Exception {
    return parse(xml.getBytes(StandardCharsets.UTF_8), null);
  }

  /**
   * True when a PATH folder holds an executable of that name; the real-tool test is skipped
   * otherwise.
   */
  private static boolean onPath(String tool) {
    for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      if (new File(dir, tool).canExecute()) return true;
    }
    return false;
  }

  /** Runs the real PHPUnit with coverage on a small project (one passing, one failing test) and reads its clover report. */
  @Test
  void realPhpUnitCloverReportGivesPerLineHits(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("phpunit"), "phpunit is not installed");
    Files.createDirectories(dir.resolve("src"));
    Files.createDirectories(dir.resolve("tests"));
    // The line numbers checked below: 6 is "return $a + $b;", 12 is "return null;", 14 is "return
    // $a / $b;".
    Files.writeString(dir.resolve("src/Calc.php"),
                      "<?php\nclass Calc\n{\n    public function add($a, $b)\n    {\n        return $a + $b;\n    }\n\n" +
                      "    public function div($a, $b)\n    {\n        if ($b == 0) {\n            return null;\n        }\n" +
                      "        return $a / $b;\n    }\n}\n");
    Files.writeString(dir.resolve("tests/CalcTest.php"),
                      "<?php\nuse PHPUnit\\Framework\\TestCase;\nrequire_once __DIR__ . '/../src/Calc.php';\n" +
                      "class CalcTest extends TestCase\n{\n    public function testAdd()\n    {\n" +
                      "        $this->assertSame(3, (new Calc())->add(1, 2));\n    }\n" +
                      "    public function testDivFails()\n    {\n        $this->assertSame(3, (new Calc())->div(7, 2));\n    }\n}\n");
    // --coverage-filter limits the report to src, so only Calc.php is measured.
    ProcessBuilder pb = new ProcessBuilder(List.of("phpunit", "--coverage-clover", "clover.xml", "--coverage-filter", "src", "tests"))
      .directory(dir.toFile()).redirectErrorStream(true);
    // Xdebug collects coverage only in this mode.
    pb.environment().put("XDEBUG_MODE", "coverage");
    Process process = pb.start();
    // The output is read to the end before waiting, so a full pipe cannot stall the process.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    // Without a coverage driver no report is written; the test is then skipped and shows PHPUnit's
    // output.
    assumeTrue(Files.exists(dir.resolve("clover.xml")), "no coverage driver: " + output);
    // The failing test makes the exit code non-zero, so the summary is checked instead.
    assertTrue(output.contains("Failures: 1"), output);

    String source = dir.resolve("src/Calc.php").toString();
    PhpCloverXMLOutputParser parser = parse(Files.readAllBytes(dir.resolve("clover.xml")), null);
    // Class data is keyed by the file path with forward slashes.
    ClassData data = parser.getProjectData().getClassData(source.replace('\\', '/'));
    assertNotNull(data, parser.getProjectData().getClasses().keySet().toString());
    // The array is indexed by line number; lines with no entry in the report are null.
    LineData[] lines = data.getLines();
    assertEquals(1, lines[6].getHits());   // return $a + $b;
    assertEquals(0, lines[12].getHits());  // return null; never reached
    assertEquals(1, lines[14].getHits());
    assertNull(lines[5]);
  }

  @Test
  void linesAreIndexedByNumberAndLaterFileReplacesEarlier() throws Exception {
    PhpCloverXMLOutputParser parser = parse(
      "<coverage><project><file name='C:\\p\\a.php'><line num='3' count='2'/><line num='7' count='0'/></file>" +
      "<file name='C:\\p\\a.php'><line num='2' count='5'/></file></project></coverage>");
    // The backslashes of the Windows path become forward slashes in the key.
    ClassData data = parser.getProjectData().getClassData("C:/p/a.php");
    assertEquals(3, data.getLines().length);
    assertEquals(5, data.getLines()[2].getHits());
  }

  @Test
  void remotePathsAreMappedToLocal() throws Exception {
    PathMappingSettings mappings = new PathMappingSettings();
    // Local /home/me/app maps to remote /var/www, so /var/www/src/a.php is stored as
    // /home/me/app/src/a.php.
    mappings.add("/home/me/app", "/var/www");
    PhpCloverXMLOutputParser parser = parse(
      "<coverage><file name='/var/www/src/a.php'><line num='1' count='1'/></file></coverage>".getBytes(StandardCharsets.UTF_8), mappings);
    assertEquals(1, parser.getProjectData().getClassData("/home/me/app/src/a.php").getLines()[1].getHits());
  }

  @Test
  void rejectsWhatIsNotACoverageReport() {
    // A root other than <coverage> is a SAX error, not an empty result.
    assertThrows(SAXException.class, () -> parse("<phpcs><file name='a.php'/></phpcs>"));
  }

  @Test
  void rejectsNestedFileAndLineOutsideFile() {
    assertThrows(SAXException.class, () -> parse("<coverage><file name='a'><file name='b'/></file></coverage>"));
    assertThrows(SAXException.class, () -> parse("<coverage><line num='1' count='1'/></coverage>"));
  }
}
