/*
 * Wraps an IDE console for Phing output, adding PhingPathFilter so that "path:line[:column]: "
 * prefixes become links that open the file at that position. The constructor builds the console
 * with the filter, and the other public methods delegate to it. dispose releases the console, and
 * the view is unusable afterwards.
 */
package com.jetbrains.php.phing.ui.output;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PHING output pannel - plain text mode
 */
public class PhingTextOutputView {
  private final Project myProject;
  private final ConsoleView myConsole;

  public PhingTextOutputView(Project project) {
    myProject = project;
    TextConsoleBuilder builder = TextConsoleBuilderFactory.getInstance().createBuilder(project);
    builder.addFilter(new PhingPathFilter());
    myConsole = builder.getConsole();
  }

  /**
   * Attach phing process to the console
   *
   * @param handler The process handler task
   */
  public void attachProcessHandler(OSProcessHandler handler) {
    myConsole.attachToProcess(handler);
  }

  public JComponent getComponent() {
    return myConsole.getComponent();
  }

  public void addSystemMessage(String message) {
    // System messages are newline-terminated and printed in the system-output style, unlike the
    // process's own output.
    print(message + "\n");
  }

  private void print(String text) {
    myConsole.print(text, ConsoleViewContentType.SYSTEM_OUTPUT);
  }

  public void clearAllMessages() {
    myConsole.clear();
  }

  public boolean isOutputPaused() {
    return myConsole.isOutputPaused();
  }

  public void setOutputPaused(boolean outputPaused) {
    myConsole.setOutputPaused(outputPaused);
  }

  public void dispose() {
    Disposer.dispose(myConsole);
  }

  /**
   * Tries the form that follows a "wrapped: " marker first, then falls back to a path at the start
   * of the line.
   */
  private final class PhingPathFilter implements Filter {
    @NonNls private static final String WRAPPED_TEXT = "wrapped: ";

    @Override
    @Nullable
    public Result applyFilter(@NotNull String line, int entireLength) {
      Result wrappedResult = getWrappedResult(line, entireLength);
      return wrappedResult == null ? getLineResult(line, entireLength) : wrappedResult;
    }

    private Result getWrappedResult(String line, int entireLength) {
      int wrappedIndex = line.indexOf(WRAPPED_TEXT);
      if (wrappedIndex == -1) return null;

      // Moves past the marker, so the path starts right after it.
      wrappedIndex += WRAPPED_TEXT.length();

      // The ": " after the marker ends the file-and-line part, and the link stops there.
      int afterLineNumberIndex = line.indexOf(": ", wrappedIndex);
      if (afterLineNumberIndex == -1) return null;
      String fileAndLineNumber = line.substring(wrappedIndex, afterLineNumberIndex);

      return createResult(line, entireLength, afterLineNumberIndex, fileAndLineNumber, wrappedIndex);
    }

    private Result getLineResult(String line, int entireLength) {
      int afterLineNumberIndex = line.indexOf(": ");
      if (afterLineNumberIndex == -1) return null;
      String fileAndLineNumber = line.substring(0, afterLineNumberIndex);

      return createResult(line, entireLength, afterLineNumberIndex, fileAndLineNumber, 0);
    }

    @Nullable
    private Result createResult(String line, int entireLength, int afterLineNumberIndex, String fileAndLineNumber, int startOffset) {
      int lastColonIndex = fileAndLineNumber.lastIndexOf(":");
      if (lastColonIndex == -1) return null;

      int pathEndIndex = fileAndLineNumber.lastIndexOf(":", lastColonIndex - 1);
      if (pathEndIndex != -1 && !isNumber(fileAndLineNumber.substring(pathEndIndex + 1, lastColonIndex).trim())) {
        pathEndIndex = -1;
      }
      final int index = pathEndIndex != -1 ? pathEndIndex : lastColonIndex;
      final int lineNumberEnd = pathEndIndex != -1 ? lastColonIndex : fileAndLineNumber.length();
      String fileName = fileAndLineNumber.substring(0, index);

      String lineNumberStr = fileAndLineNumber.substring(index + 1, lineNumberEnd).trim();
      int lineNumber;
      try {
        lineNumber = Integer.parseInt(lineNumberStr);
      }
      catch (NumberFormatException e) {
        return null;
      }

      int colNumber = -1; // absent
      if (pathEndIndex != -1) {
        try {
          colNumber = Integer.parseInt(fileAndLineNumber.substring(lastColonIndex + 1));
        }
        catch (NumberFormatException ignore) {
          // no column number found
        }
      }

      // Separators are normalized to '/', and a path with no matching local file produces no link.
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(fileName.replace(File.separatorChar, '/'));
      if (file == null) return null;

      // entireLength marks the end of this line in the whole console text, so subtracting the line
      // length gives the line's start. The link runs from the path start up to the ": ".
      int textStartOffset = entireLength - line.length() + startOffset;
      int highlightEndOffset = textStartOffset + afterLineNumberIndex - startOffset;

      // Phing line numbers are 1-based but the hyperlink expects 0-based lines. A missing column
      // becomes 0.
      OpenFileHyperlinkInfo info = new OpenFileHyperlinkInfo(myProject, file, lineNumber - 1, colNumber == -1 ? 0 : colNumber);
      return new Result(textStartOffset, highlightEndOffset, info);
    }

    private boolean isNumber(String text) {
      try {
        Integer.parseInt(text);
        return true;
      }
      catch (NumberFormatException e) {
        return false;
      }
    }
  }
}
