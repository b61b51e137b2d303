// Stand-in for the IDE platform's ActionUpdateThread.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT, EDT, OLD_EDT }
