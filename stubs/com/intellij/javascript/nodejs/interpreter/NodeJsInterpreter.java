// Stand-in for the Node.js plug-in's NodeJsInterpreter: a Node.js interpreter and its version.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.util.text.SemVer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public abstract class NodeJsInterpreter {
  private volatile Promise<SemVer> myVersion;

  public abstract @NotNull String getPresentableName();

  /** The version, read once from the interpreter. */
  public final @NotNull Promise<SemVer> provideCachedVersionOrFetch() {
    Promise<SemVer> version = myVersion;
    if (version == null) {
      synchronized (this) {
        if (myVersion == null) myVersion = fetchVersion();
        version = myVersion;
      }
    }
    return version;
  }

  protected abstract @NotNull Promise<SemVer> fetchVersion();
}
