/*
 * Attaches a single named CompletionModel extension to each TextControlModel.
 */
package com.jetbrains.rd.ide.model

val TextControlModel.completionModel get() = getOrCreateExtension("completionModel", ::CompletionModel)
