// Stand-in for the IDE platform's HighlightSeverity: a named severity level, ordered by its value.
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

public class HighlightSeverity implements Comparable<HighlightSeverity> {
  public final String myName;
  public final int myVal;

  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity TEXT_ATTRIBUTES = new HighlightSeverity("TEXT ATTRIBUTES", 50);
  public static final HighlightSeverity GENERIC_SERVER_ERROR_OR_WARNING = new HighlightSeverity("SERVER PROBLEM", 100);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  public HighlightSeverity(@NotNull String name, int val) {
    myName = name;
    myVal = val;
  }

  public @NotNull String getName() { return myName; }

  /**
   * From the name: 'WEAK WARNING' gives 'Weak warning'; the platform uses bundled display names.
   */
  public @NotNull String getDisplayName() { return myName.charAt(0) + myName.substring(1).toLowerCase(); }

  @Override
  public int compareTo(@NotNull HighlightSeverity o) { return Integer.compare(myVal, o.myVal); }

  @Override
  public boolean equals(Object o) {
    return o instanceof HighlightSeverity && ((HighlightSeverity)o).myVal == myVal && ((HighlightSeverity)o).myName.equals(myName);
  }

  @Override
  public int hashCode() { return myName.hashCode(); }

  @Override
  public String toString() { return myName; }
}
