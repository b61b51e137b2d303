package com.jetbrains.php.joomla.injection.builder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * One clause of a Joomla query-builder query (the arguments of its select, from, where... calls),
 * rendered as the SQL text it stands for, e.g. "SELECT a, b" or " WHERE a = 1 AND b = 2".
 */
public class JDbQueryElement {
  @NonNls private final String myStart;
  @NonNls private final String mySeparator;
  @NonNls private final String myEnd;
  private final List<String> myArguments = new ArrayList<>();

  /**
   * The clause's text is start, the arguments joined by separator, then end.
   */
  public JDbQueryElement(@NotNull String start, @NotNull String separator, @NotNull String end) {
    myStart = start;
    mySeparator = separator;
    myEnd = end;
  }

  public void addArgument(@NotNull String argument) {
    myArguments.add(argument);
  }

  @Override
  public String toString() {
    // With no arguments only the start and end remain, e.g. "SELECT " or "()".
    return myStart + String.join(mySeparator, myArguments) + myEnd;
  }
}
