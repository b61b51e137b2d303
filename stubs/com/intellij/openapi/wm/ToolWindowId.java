// Stand-in for the IDE platform's ToolWindowId: the ids of the standard tool windows.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String RUN = "Run";
  String DEBUG = "Debug";
  String PROJECT_VIEW = "Project";
  String TODO_VIEW = "TODO";
  String FIND = "Find";
  String SERVICES = "Services";
  String MESSAGES_WINDOW = "Messages";
}
