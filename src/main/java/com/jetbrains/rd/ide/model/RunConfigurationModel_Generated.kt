/*
 * Gives Solution a runConfigurationModel extension, which is created on first access through the
 * no-argument constructor.
 */
package com.jetbrains.rd.ide.model

val Solution.runConfigurationModel get() = getOrCreateExtension("runConfigurationModel", ::RunConfigurationModel)
