// Stand-in for the IDE platform's TargetBrowserHints: what a target file browser should show.
package com.intellij.execution.target

class TargetBrowserHints @JvmOverloads constructor(val showLocalFsByDefault: Boolean = true)
