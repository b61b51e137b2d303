// Stand-in for the platform's V8 debugger library: the outcome of a live edit of a script.
package org.jetbrains.v8.liveEditProtocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScriptLiveChangeResult {
  enum ChangeStatus {
    UNCHANGED, CHANGED, NEED_RESTART, FAILED
  }

  @NotNull ChangeStatus getStatus();

  @Nullable String getStatusExplanation();

  /** Does what the status recommends (for example restarting the frames the edit changed). */
  void doRecommended();
}
