/*
 * Adds a Solution accessor that gets or creates the "showImplementationsModel" extension.
 */
package com.jetbrains.rd.ide.model

val Solution.showImplementationsModel get() = getOrCreateExtension("showImplementationsModel", ::ShowImplementationsModel)
