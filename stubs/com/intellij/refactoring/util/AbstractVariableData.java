// Stand-in for the IDE platform's AbstractVariableData: a variable passed into extracted code, with its new and original names.
package com.intellij.refactoring.util;

public class AbstractVariableData {
  public String name;
  public String originalName;
  public boolean passAsParameter;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getOriginalName() {
    return originalName;
  }

  public boolean isPassAsParameter() {
    return passAsParameter;
  }

  public void setPassAsParameter(boolean passAsParameter) {
    this.passAsParameter = passAsParameter;
  }
}
