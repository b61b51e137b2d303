// Stand-in for the platform's inspector protocol library: turning on the console messages of a VM.
package org.jetbrains.wip

/** Turns on the Console domain (console messages of the VM). */
fun WipCommandProcessor.enableConsole() {
  send(org.jetbrains.wip.protocol.console.Enable())
}
