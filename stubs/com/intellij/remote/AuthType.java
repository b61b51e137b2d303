// Stand-in for the IDE platform's AuthType of remote credentials.
package com.intellij.remote;

public enum AuthType {
  PASSWORD, KEY_PAIR, OPEN_SSH
}
