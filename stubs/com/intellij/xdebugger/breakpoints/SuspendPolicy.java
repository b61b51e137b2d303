// Stand-in for the IDE platform's SuspendPolicy: what a breakpoint suspends.
package com.intellij.xdebugger.breakpoints;

public enum SuspendPolicy {
  ALL, THREAD, NONE
}
