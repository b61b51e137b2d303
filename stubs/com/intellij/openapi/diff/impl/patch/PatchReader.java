// Stand-in for the IDE platform's PatchReader: reads unified-diff text into text file patches.
package com.intellij.openapi.diff.impl.patch;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatchReader {
  private static final Pattern HUNK = Pattern.compile("^@@ -(\\d+)(?:,(\\d+))? \\+(\\d+)(?:,(\\d+))? @@.*$");
  private final String[] myLines;
  private final List<FilePatch> myPatches = new ArrayList<>();

  public PatchReader(CharSequence patchContent) {
    myLines = patchContent.toString().split("\r?\n", -1);
  }

  public void parseAllPatches() throws PatchSyntaxException {
    myPatches.clear();
    int i = 0;
    while (i < myLines.length) {
      // Only unified diffs, found by their '---' lines, are read here; the platform's reader also
      // reads context diffs.
      if (!myLines[i].startsWith("--- ")) { i++; continue; }
      if (i + 1 >= myLines.length || !myLines[i + 1].startsWith("+++ ")) throw new PatchSyntaxException(i, "'+++' line expected after '---'");
      TextFilePatch patch = new TextFilePatch();
      patch.setBeforeName(stripPrefix(fileName(myLines[i])));
      patch.setAfterName(stripPrefix(fileName(myLines[i + 1])));
      i += 2;
      while (i < myLines.length && myLines[i].startsWith("@@")) {
        Matcher m = HUNK.matcher(myLines[i]);
        if (!m.matches()) throw new PatchSyntaxException(i, "Unknown hunk start syntax");
        int startBefore = Integer.parseInt(m.group(1));
        int lenBefore = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
        int startAfter = Integer.parseInt(m.group(3));
        int lenAfter = m.group(4) == null ? 1 : Integer.parseInt(m.group(4));
        if (lenBefore > 0) startBefore--;
        if (lenAfter > 0) startAfter--;
        PatchHunk hunk = new PatchHunk(startBefore, startBefore + lenBefore, startAfter, startAfter + lenAfter);
        i++;
        int before = 0, after = 0;
        while (before < lenBefore || after < lenAfter) {
          if (i >= myLines.length) throw new PatchSyntaxException(i, "Unexpected end of hunk");
          String line = myLines[i];
          // A no-newline mark is dropped here; the platform's reader records it on the line
          // before.
          if (line.startsWith("\\")) { i++; continue; }
          char c = line.isEmpty() ? ' ' : line.charAt(0);
          String text = line.isEmpty() ? "" : line.substring(1);
          switch (c) {
            case ' ' -> { hunk.addLine(new PatchLine(PatchLine.Type.CONTEXT, text)); before++; after++; }
            case '-' -> { hunk.addLine(new PatchLine(PatchLine.Type.REMOVE, text)); before++; }
            case '+' -> { hunk.addLine(new PatchLine(PatchLine.Type.ADD, text)); after++; }
            default -> throw new PatchSyntaxException(i, "Unexpected line in hunk: " + line);
          }
          i++;
        }
        while (i < myLines.length && myLines[i].startsWith("\\")) i++;
        patch.addHunk(hunk);
      }
      myPatches.add(patch);
    }
  }

  public List<FilePatch> getAllPatches() { return myPatches; }

  private static String fileName(String header) {
    String name = header.substring(4);
    int tab = name.indexOf('\t');
    return (tab >= 0 ? name.substring(0, tab) : name).trim();
  }

  private static String stripPrefix(String name) {
    return name.startsWith("a/") || name.startsWith("b/") ? name.substring(2) : name;
  }
}
