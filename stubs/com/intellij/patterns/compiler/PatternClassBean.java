// Stand-in for the IDE platform's PatternClassBean: registers a class of static pattern methods under an alias (such as an injector id).
package com.intellij.patterns.compiler;

import com.intellij.util.xmlb.annotations.Attribute;

public class PatternClassBean {
  @Attribute("alias")
  public String alias;

  @Attribute("className")
  public String className;
}
