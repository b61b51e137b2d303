// Stand-in for the Node.js plug-in's NodeJsLocalInterpreter: a node executable on this machine.
package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.text.SemVer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class NodeJsLocalInterpreter extends NodeJsInterpreter {
  private final String myInterpreterPath;

  public NodeJsLocalInterpreter(@NotNull String interpreterPath) { myInterpreterPath = interpreterPath; }

  public @NotNull String getInterpreterSystemDependentPath() { return FileUtil.toSystemDependentName(myInterpreterPath); }

  public @NotNull String getInterpreterSystemIndependentPath() { return FileUtil.toSystemIndependentName(myInterpreterPath); }

  @Override
  public @NotNull String getPresentableName() { return getInterpreterSystemDependentPath(); }

  /** Whether the executable is Electron (which runs Node.js scripts too, but is debugged differently). */
  public boolean isElectron() {
    String name = new File(myInterpreterPath).getName().toLowerCase();
    return name.startsWith("electron");
  }

  /** Runs the interpreter with --version. */
  @Override
  protected @NotNull Promise<SemVer> fetchVersion() {
    return Promises.runAsync(() -> {
      try {
        Process process = new ProcessBuilder(myInterpreterPath, "--version").redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!process.waitFor(30, TimeUnit.SECONDS)) process.destroyForcibly();
        SemVer version = SemVer.parseFromText(output);
        if (version == null) throw new IllegalStateException(myInterpreterPath + " --version printed " + output);
        return version;
      }
      catch (IOException | InterruptedException e) {
        throw new IllegalStateException("cannot run " + myInterpreterPath + ": " + e.getMessage(), e);
      }
    });
  }

  @Override
  public boolean equals(Object o) { return o instanceof NodeJsLocalInterpreter other && other.myInterpreterPath.equals(myInterpreterPath); }

  @Override
  public int hashCode() { return myInterpreterPath.hashCode(); }

  @Override
  public String toString() { return getPresentableName(); }
}
