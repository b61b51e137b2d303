// Stand-in for the IDE platform's PomTarget: something a reference can point at that need not be a PSI element itself.
package com.intellij.pom;

public interface PomTarget extends Navigatable {
  PomTarget[] EMPTY_ARRAY = new PomTarget[0];

  boolean isValid();
}
