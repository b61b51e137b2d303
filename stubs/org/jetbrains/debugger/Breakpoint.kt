// Stand-in for the platform's JavaScript debugger library: a line breakpoint as the VM knows it.
package org.jetbrains.debugger

class Breakpoint(val id: String, val url: String?, val urlRegex: String?, val line: Int, val condition: String?) {
  /** How many places in loaded scripts it resolved to. */
  @Volatile
  var actualLocationCount: Int = 0
}
