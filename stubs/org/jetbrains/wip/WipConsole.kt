// Stand-in for the platform's inspector protocol library: turning on the console messages of a VM.
package org.jetbrains.wip

/** Turns on the Log domain (the VM's own log entries; console API calls come through the Runtime domain). */
fun WipCommandProcessor.enableConsole() {
  send(org.jetbrains.wip.protocol.log.Enable())
}
