// Stand-in for the IDE platform's FilePatch (one file's part of a patch).
package com.intellij.openapi.diff.impl.patch;

public abstract class FilePatch {
  private String myBeforeName;
  private String myAfterName;

  public String getBeforeName() {
    return myBeforeName;
  }

  public void setBeforeName(String beforeName) {
    myBeforeName = beforeName;
  }

  public String getAfterName() {
    return myAfterName;
  }

  public void setAfterName(String afterName) {
    myAfterName = afterName;
  }
}
