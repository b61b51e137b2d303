// Stand-in for the IDE platform's BaseDataReader: how a reader of process output waits for data.
package com.intellij.util.io;

public abstract class BaseDataReader {
  public enum SleepingPolicy { SIMPLE, BLOCKING }
}
