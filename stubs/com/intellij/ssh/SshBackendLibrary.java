// Stand-in for the IDE platform's SshBackendLibrary: which SSH library connections go through (JSch here).
package com.intellij.ssh;

public enum SshBackendLibrary {
  JSch;

  public static SshBackendLibrary get() { return JSch; }
}
