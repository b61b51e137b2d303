/*
 * Base for console filters that turn file references in output lines into links to local files. A
 * subclass implements applyFilter(String) to find a file name, a line number and a range within
 * the line. The final two-argument applyFilter maps the name to a local file through the path
 * mapper and converts the line number to zero-based. It then shifts the range from line-relative
 * to console offsets. A line gets no link when nothing matches, the mapper finds no local file, or
 * the range falls outside the text. The shared regex fragments let subclasses build patterns for
 * absolute paths.
 */
package com.jetbrains.php.run.filters;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpFilter implements Filter {

  private static final Logger LOG = Logger.getInstance(PhpFilter.class);
  protected static final String DISK_PATTERN = "\\p{Alpha}:";
  /**
   * Excludes separators, colons, angle brackets and '?', so it matches only the last path segment.
   */
  protected static final String FILENAME_PATTERN = "[^:<>/\\?\\\\]+";
  protected static final String EXTENSION_PATTERN = "\\.[^:<>/\\?\\\\]+";
  protected static final String PATTERN = "(?:/|\\\\)[^:]*" + FILENAME_PATTERN + "(?:" + EXTENSION_PATTERN +")?";
  /**
   * An optional drive such as "C:" followed by a slash-led path; [^:]* forbids further colons, so
   * "C:\dir\a.php" matches as one path.
   */
  protected static final String WHOLE_FILENAME_PATTERN = "(?:" + DISK_PATTERN + ")?(?:/|\\\\)[^:]*" + FILENAME_PATTERN +
                                                         "(?:" + EXTENSION_PATTERN +")?";
  private final PhpPathMapper myPathMapper;
  private final Project myProject;

  public PhpFilter(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    myPathMapper = pathMapper;
    myProject = project;
    if (LOG.isDebugEnabled()) {
      LOG.debug("Path mapper: " + pathMapper);
    }
  }

  @Nullable
  @Override
  public final Result applyFilter(@NotNull String line, int entireLength) {
    MyResult match = applyFilter(line);
    if (match == null) {
      return null;
    }

    // Goes through getPathMapper so a subclass can pick the mapper; a name it cannot resolve gives
    // no link.
    final VirtualFile localFile = getPathMapper(myProject).getLocalFile(match.getFileName());
    if (localFile == null) {
      return null;
    }

    HyperlinkInfo linkInfo = new OpenFileHyperlinkInfo(myProject, localFile, match.getLineNumber() - 1);
    // entireLength is the text length up to the end of this line, so e.g. 500 with a 40-character
    // line puts the line start at 460.
    int textStartOffset = entireLength - line.length();
    // Line-relative offsets become console offsets by adding the line start, e.g. 460 + 10 = 470.
    int highlightStartOffset = textStartOffset + match.getHighlightStartOffset();
    int highlightEndOffset = textStartOffset + match.getHighlightEndOffset();
    // A range outside the text or reversed is logged and dropped instead of being passed to the
    // console.
    if (highlightStartOffset < 0 || highlightEndOffset > entireLength || highlightStartOffset > highlightEndOffset) {
      LOG.warn("Failed to highlight range at " + textStartOffset + ":(" + highlightStartOffset + ", " + highlightEndOffset + ") in '" + line + "'");
      return null;
    }

    return new Result(highlightStartOffset, highlightEndOffset, linkInfo);
  }

  /**
   * Returns the constructor's mapper and ignores the project; subclasses may choose a mapper per
   * project.
   */
  protected PhpPathMapper getPathMapper(@NotNull Project project) {
    return myPathMapper;
  }

  /**
   * Returns null when the line holds no file reference; offsets in the result are relative to the
   * line.
   */
  @Nullable
  public abstract MyResult applyFilter(@NotNull String line);

  /**
   * Immutable match: the file name as printed, a 1-based line and a line-relative highlight range
   * whose end is exclusive.
   */
  public static class MyResult {

    @NotNull
    private final String myFileName;
    private final int myLineNumber;
    private final int myHighlightStartOffset;
    private final int myHighlightEndOffset;

    public MyResult(@NotNull String fileName, int lineNumber, int highlightStartOffset, int highlightEndOffset) {
      this.myFileName = fileName;
      this.myLineNumber = lineNumber;
      this.myHighlightStartOffset = highlightStartOffset;
      this.myHighlightEndOffset = highlightEndOffset;
    }

    @NotNull
    public String getFileName() {
      return myFileName;
    }

    public int getLineNumber() {
      return myLineNumber;
    }

    public int getHighlightStartOffset() {
      return myHighlightStartOffset;
    }

    public int getHighlightEndOffset() {
      return myHighlightEndOffset;
    }
  }
}
