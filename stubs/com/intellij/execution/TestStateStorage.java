// Stand-in for the IDE platform's TestStateStorage: the last state of each test, by its location URL, per project.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TestStateStorage {
  private static final Map<Project, TestStateStorage> INSTANCES = new ConcurrentHashMap<>();
  /**
   * Kept in memory only; the platform stores test states on disk across restarts.
   */
  private final Map<String, Record> myStates = new ConcurrentHashMap<>();

  public static @NotNull TestStateStorage getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new TestStateStorage());
  }

  public @Nullable Record getState(@Nullable String testUrl) {
    return testUrl == null ? null : myStates.get(testUrl);
  }

  public void writeState(@NotNull String testUrl, @NotNull Record record) {
    myStates.put(testUrl, record);
  }

  /** One test's outcome: magnitude, when it ran, the failed line (1-based, -1 when unknown), the text of that line and the error. */
  public static class Record {
    public final int magnitude;
    public final Date date;
    public final long configurationHash;
    public final int failedLine;
    public final String failedMethod;
    public final String errorMessage;
    public final String topStacktraceLine;

    public Record(int magnitude, Date date, long configurationHash, int failLine, String method, String errorMessage,
                  String topStacktraceLine) {
      this.magnitude = magnitude;
      this.date = date;
      this.configurationHash = configurationHash;
      this.failedLine = failLine;
      this.failedMethod = method;
      this.errorMessage = errorMessage;
      this.topStacktraceLine = topStacktraceLine;
    }
  }
}
