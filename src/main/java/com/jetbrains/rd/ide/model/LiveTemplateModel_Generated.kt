/*
 * Gives Solution a liveTemplateHost property that fetches or creates the liveTemplateModel
 * extension.
 */
package com.jetbrains.rd.ide.model

val Solution.liveTemplateHost get() = getOrCreateExtension("liveTemplateModel", ::LiveTemplateModel)
