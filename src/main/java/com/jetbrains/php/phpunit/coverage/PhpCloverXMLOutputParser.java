/*
 * Builds a ProjectData from a coverage XML report read through SAX callbacks. The root element
 * must be named "coverage", or parsing fails at once. Between a file start and its end, each line
 * element adds its number and hit count to a buffer. When the file element closes, the buffer
 * becomes an array indexed by line number and is stored in the ClassData for that file's path,
 * which may be remapped first. The caller reads the result through getProjectData once parsing has
 * finished.
 */
package com.jetbrains.php.phpunit.coverage;

import com.intellij.coverage.SimpleCoverageAnnotator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Snippet of xml file format:<br/>
 * <br/>
 * &lt;project ...&gt;<br/>
 * &lt;package name="xxx"&gt;<br/>
 * &lt;file name="a.php"&gt;<br/>
 * &lt;line num="1" type="stmt" count="3"/&gt;<br/>
 * ...<br/>
 * <br/>
 */
class PhpCloverXMLOutputParser extends DefaultHandler {
  private static final Logger LOG = Logger.getInstance(PhpCloverXMLOutputParser.class);

  public static final String TAG_COVERAGE = "coverage";
  public static final String TAG_FILE = "file";
  public static final String TAG_LINE = "line";

  public static final String ATTR_NAME = "name";
  public static final String ATTR_NUM = "num";
  public static final String ATTR_COUNT = "count";

  /**
   * Shared by every file element in the report and returned as is by getProjectData.
   */
  private final ProjectData myProjectData = new ProjectData();
  /**
   * These two fields are both null between file elements and both non-null inside one; the two
   * check methods rely on this pairing.
   */
  private String myCurrentFileName;
  private List<LineData> myLines;

  private PathMappingSettings myMappingSettings = null;
  /**
   * Until the root element has been seen, whatever element comes first must be the coverage tag.
   */
  private boolean myOuterTagProcessed = false;

  PhpCloverXMLOutputParser(@Nullable PathMappingSettings mappingSettings) {
    myMappingSettings = mappingSettings;
  }

  /**
   * Rejects a file element nested in another, which would otherwise drop the outer file's buffered
   * lines.
   */
  private void checkOutsideFile() throws SAXException {
    if (myCurrentFileName != null || myLines != null) {
      throw new SAXException("Check outside a file");
    }
  }

  /**
   * Rejects a line element or a closing file tag that has no open file element around it.
   */
  private void checkInsideFile() throws SAXException {
    if (myCurrentFileName == null || myLines == null) {
      throw new SAXException("Check inside a file");
    }
  }

  private void resetCurrentFile() {
    myCurrentFileName = null;
    myLines = null;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    // Only the first element takes this branch; later elements that are neither file nor line,
    // such as project or package, match no branch and are skipped.
    if (!myOuterTagProcessed) {
      if (!TAG_COVERAGE.equals(localName)) {
        throw new SAXException("Not a coverage report");
      }
      myOuterTagProcessed = true;
      return;
    }

    if (TAG_FILE.equals(localName)) {
      checkOutsideFile();
      myCurrentFileName = extractFilePath(attributes);
      myLines = new ArrayList<LineData>();
    }
    else if (TAG_LINE.equals(localName)) {
      checkInsideFile();
      // A missing or non-numeric num or count attribute makes Integer.parseInt throw
      // NumberFormatException, which is not wrapped in a SAXException.
      final String lineNumberString = attributes.getValue(ATTR_NUM);
      LineData lineData = new LineData(Integer.parseInt(lineNumberString), null);
      final String count = attributes.getValue(ATTR_COUNT);
      lineData.setHits(Integer.parseInt(count));
      myLines.add(lineData);
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (TAG_FILE.equals(localName)) {
      checkInsideFile();
      final ClassData classData = myProjectData.getOrCreateClassData(SimpleCoverageAnnotator.getFilePath(myCurrentFileName));
      int max = 0;
      for (LineData d : myLines) {
        if (d.getLineNumber() > max) {
          max = d.getLineNumber();
        }
      }
      LineData[] lines = new LineData[max + 1];
      for (LineData lineData : myLines) {
        // If a line number appears twice, the later entry replaces the earlier one.
        lines[lineData.getLineNumber()] = lineData;
      }
      classData.setLines(lines);
      if (LOG.isDebugEnabled()) {
        LOG.debug("File '" + myCurrentFileName + "' has " + myLines.size() + " covered lines");
      }
      // Clearing the state lets the next file element pass checkOutsideFile.
      resetCurrentFile();
    }
  }

  /**
   * Extract the valid file path from the attributes. If there is a mapping, return the mapped value, else return attributes.getValue("name").
   * @param attributes the attributes from which the file path is extracted
   * @return the file path that corresponds to <code>attributes</code>
   */
  @Nullable
  protected String extractFilePath(@NotNull Attributes attributes) {
    String filePath = attributes.getValue(ATTR_NAME);
    // Without mapping settings the report's path is used unchanged.
    return myMappingSettings == null ? filePath : myMappingSettings.convertToLocal(filePath);
  }

  @NotNull
  public ProjectData getProjectData() {
    return myProjectData;
  }
}
