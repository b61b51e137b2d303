// Stand-in for the IDE platform's ShortenCommandLine: how a long Java class path is passed to the process.
package com.intellij.execution;

public enum ShortenCommandLine {
  NONE, MANIFEST, CLASSPATH_FILE, ARGS_FILE
}
