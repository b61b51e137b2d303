// Stand-in for the platform's JavaScript debugger library: how a paused VM goes on.
package org.jetbrains.debugger

enum class StepAction {
  CONTINUE, IN, OVER, OUT
}
