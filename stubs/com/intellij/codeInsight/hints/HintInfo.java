// Stand-in for the IDE platform's HintInfo: what a parameter hint belongs to (a called method, for black-list matching, or an option).
package com.intellij.codeInsight.hints;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class HintInfo {
  private HintInfo() {
  }

  /** A call of the method with the fully qualified name and parameter names; black-list patterns match against these. */
  public static final class MethodInfo extends HintInfo {
    private final String myFullyQualifiedName;
    private final List<String> myParamNames;

    public MethodInfo(@NotNull String fullyQualifiedName, @NotNull List<String> paramNames) {
      myFullyQualifiedName = fullyQualifiedName;
      myParamNames = paramNames;
    }

    public @NotNull String getFullyQualifiedName() { return myFullyQualifiedName; }

    public @NotNull List<String> getParamNames() { return myParamNames; }

    /** The method name: the part after the last '.' (or the name itself). */
    public @NotNull String getMethodName() {
      int dot = myFullyQualifiedName.lastIndexOf('.');
      return dot < 0 ? myFullyQualifiedName : myFullyQualifiedName.substring(dot + 1);
    }
  }

  /** A hint governed by an option. */
  public static final class OptionInfo extends HintInfo {
    private final Option myOption;

    public OptionInfo(@NotNull Option option) {
      myOption = option;
    }

    public @NotNull Option getOption() { return myOption; }
  }
}
