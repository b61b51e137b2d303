package com.jetbrains.php.phpunit.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * Reads the Clover XML coverage report that PHPUnit (and Codeception through it) writes with coverage.
 */
public class PhpUnitCoverageRunner extends CoverageRunner {
  private static final Logger LOG = Logger.getInstance(PhpUnitCoverageRunner.class);

  /**
   * The mappings that turn the report's paths into local ones; set for runs through a remote interpreter.
   */
  @Nullable
  private volatile com.intellij.util.PathMappingSettings myMappingSettings;

  /**
   * Each load passes the value current at that moment to a new parser, so a change affects only
   * reports loaded afterwards.
   */
  public void setMappingSettings(@Nullable com.intellij.util.PathMappingSettings mappingSettings) {
    myMappingSettings = mappingSettings;
  }

  /**
   * The report's lines by file, or null when the file is missing or is not a Clover report.
   */
  @Nullable
  @Override
  public ProjectData loadCoverageData(@NotNull File sessionDataFile, @Nullable CoverageSuite baseCoverageSuite) {
    // A missing path or a directory is logged at info level and gives null without any parsing.
    if (!sessionDataFile.isFile()) {
      LOG.info("No coverage report at " + sessionDataFile);
      return null;
    }
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // The parser matches tags by their local names.
      factory.setNamespaceAware(true);
      // A new parser for each file, so nothing collected from one report carries into the next.
      PhpCloverXMLOutputParser parser = new PhpCloverXMLOutputParser(myMappingSettings);
      factory.newSAXParser().parse(sessionDataFile, parser);
      return parser.getProjectData();
    }
    catch (SAXException | IOException | ParserConfigurationException e) {
      // Malformed XML, read errors and parser setup failures all end here; the caller gets null
      // and no exception.
      LOG.warn("Cannot read coverage report " + sessionDataFile, e);
      return null;
    }
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return "PHPUnit";
  }

  @NotNull
  @Override
  public String getId() {
    // Must stay equal to PhpUnitCoverageProgramRunner.ID, which holds the same string.
    return "PhpUnitCoverageRunner";
  }

  @NotNull
  @Override
  public String getDataFileExtension() {
    // Given without the leading dot.
    return "xml";
  }

  @Override
  public boolean acceptsCoverageEngine(@NotNull CoverageEngine engine) {
    // Only reports of the PHPUnit coverage engine are read by this runner.
    return engine instanceof PhpUnitCoverageEngine;
  }
}
