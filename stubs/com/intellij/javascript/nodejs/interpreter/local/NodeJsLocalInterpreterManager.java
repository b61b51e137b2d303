// Stand-in for the Node.js plug-in's NodeJsLocalInterpreterManager: the node executables of this machine (found on PATH).
package com.intellij.javascript.nodejs.interpreter.local;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class NodeJsLocalInterpreterManager {
  private static final NodeJsLocalInterpreterManager ourInstance = new NodeJsLocalInterpreterManager();

  public static @NotNull NodeJsLocalInterpreterManager getInstance() { return ourInstance; }

  /** Each node (or nodejs) executable on PATH, in PATH order. */
  public @NotNull List<NodeJsLocalInterpreter> getInterpreters() {
    // Scans PATH on each call; the real manager lists interpreters saved in the IDE settings.
    List<NodeJsLocalInterpreter> result = new ArrayList<>();
    String path = System.getenv("PATH");
    if (path == null) return result;
    for (String folder : path.split(File.pathSeparator)) {
      for (String name : new String[]{"node", "nodejs"}) {
        File file = new File(folder, name);
        if (file.isFile() && file.canExecute()) {
          NodeJsLocalInterpreter interpreter = new NodeJsLocalInterpreter(file.getAbsolutePath());
          if (!result.contains(interpreter)) result.add(interpreter);
        }
      }
    }
    return result;
  }

  /** The interpreter a new run would use: the first on PATH. */
  public @Nullable NodeJsLocalInterpreter detectMostRelevant() {
    List<NodeJsLocalInterpreter> interpreters = getInterpreters();
    return interpreters.isEmpty() ? null : interpreters.get(0);
  }
}
