/*
 * Exposes a Solution's filterProviderModel extension, creating it on first access.
 */
package com.jetbrains.rd.ide.model

val Solution.filterProviderModel get() = getOrCreateExtension("filterProviderModel", ::FilterProviderModel)
