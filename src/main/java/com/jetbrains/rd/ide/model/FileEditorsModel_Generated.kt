/*
 * Adds a Solution property that returns its fileEditorsModel extension, creating it on first use.
 */
package com.jetbrains.rd.ide.model

val Solution.fileEditorsModel get() = getOrCreateExtension("fileEditorsModel", ::FileEditorsModel)
