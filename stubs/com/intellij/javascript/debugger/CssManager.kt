// Stand-in for the platform's JavaScript debugger CSS support: the style sheets of a debugged page.
package com.intellij.javascript.debugger

interface CssManager {
  fun clear()
}
