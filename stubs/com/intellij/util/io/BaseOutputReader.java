// Stand-in for the IDE platform's BaseOutputReader: the options a process handler reads output with.
package com.intellij.util.io;

public abstract class BaseOutputReader extends BaseDataReader {
  public static class Options {
    public BaseDataReader.SleepingPolicy policy() { return BaseDataReader.SleepingPolicy.SIMPLE; }

    public boolean splitToLines() { return true; }

    public boolean sendIncompleteLines() { return true; }

    public boolean withSeparators() { return true; }
  }
}
