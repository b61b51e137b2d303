package com.jetbrains.debugger.wip

/**
 * A console message of the VM: its text and whether it is an error.
 */
internal class ConsoleMessage(val text: String, val isError: Boolean)
