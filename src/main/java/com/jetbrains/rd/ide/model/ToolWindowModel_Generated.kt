/*
 * Gives each Solution one toolWindowModel extension, created on first access.
 */
package com.jetbrains.rd.ide.model

val Solution.toolWindowModel get() = getOrCreateExtension("toolWindowModel", ::ToolWindowModel)
