// Stand-in for the coverage runtime's ClassData.
package com.intellij.rt.coverage.data;

public class ClassData {
  private final String myName;
  private LineData[] myLines = new LineData[0];

  public ClassData(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public LineData[] getLines() {
    return myLines;
  }

  public void setLines(LineData[] lines) {
    myLines = lines;
  }
}
