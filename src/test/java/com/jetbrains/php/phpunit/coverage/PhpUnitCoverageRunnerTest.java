package com.jetbrains.php.phpunit.coverage;

import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PhpUnitCoverageRunnerTest {
  private final PhpUnitCoverageRunner myRunner = new PhpUnitCoverageRunner();

  @Test
  void cloverReportGivesTheHitsOfEachLine(@TempDir Path dir) throws Exception {
    // The method entry at num 4 is stored like a statement. The highest num, 11, makes the array
    // length 12.
    Path report = Files.writeString(dir.resolve("clover.xml"), """
      <?xml version="1.0" encoding="UTF-8"?>
      <coverage generated="1">
        <project timestamp="1">
          <file name="/src/Calc.php">
            <line num="4" type="method" name="add" count="2"/>
            <line num="6" type="stmt" count="2"/>
            <line num="11" type="stmt" count="0"/>
          </file>
        </project>
      </coverage>
      """);
    ProjectData data = myRunner.loadCoverageData(report.toFile(), null);
    assertNotNull(data);
    ClassData calc = data.getClassData("/src/Calc.php");
    assertNotNull(calc);
    LineData[] lines = calc.getLines();
    assertEquals(12, lines.length);
    assertEquals(2, lines[6].getHits());
    assertEquals(0, lines[11].getHits());
    // Lines the report does not list stay null.
    assertNull(lines[5]);
  }

  @Test
  void missingReportGivesNoData(@TempDir Path dir) {
    // A missing file gives null rather than an exception.
    assertNull(myRunner.loadCoverageData(dir.resolve("none.xml").toFile(), null));
  }

  @Test
  void reportOfAnotherFormatGivesNoData(@TempDir Path dir) throws Exception {
    Path report = Files.writeString(dir.resolve("junit.xml"), "<testsuites><testsuite name=\"x\"/></testsuites>");
    // A well-formed report of another format also gives null, not an empty project.
    assertNull(myRunner.loadCoverageData(report.toFile(), null));
  }

  @Test
  void runnerTakesOnlyThePhpEngines() {
    assertTrue(myRunner.acceptsCoverageEngine(new PhpUnitCoverageEngine()));
    // The extension is given without a dot.
    assertEquals("xml", myRunner.getDataFileExtension());
  }

  @Test
  void programRunnerAsksForACloverReportOnlyWithAPath() {
    PhpUnitCoverageProgramRunner runner = new PhpUnitCoverageProgramRunner();
    // A path adds --coverage-clover followed by the path; with no path, no coverage arguments are
    // passed.
    assertEquals(List.of("--coverage-clover", "/tmp/c.xml"), runner.createCoverageArguments("/tmp/c.xml"));
    assertEquals(List.of(), runner.createCoverageArguments(null));
  }
}
