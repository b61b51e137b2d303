// Stand-in for the IDE platform's RemoteConnectionType: how a remote connection setting picks its target.
package com.intellij.remote;

public enum RemoteConnectionType {
  /** No target chosen: it is asked for on each use. */
  NONE,
  /** A saved SSH configuration. */
  SSH_CONFIG,
  /** A remote SDK (interpreter) named by its id. */
  REMOTE_SDK,
  /** The project's default SDK (interpreter). */
  DEFAULT_SDK
}
