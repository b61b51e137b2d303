/*
 * Gives Solution a quickDocHostModel property that creates the extension on first use.
 */
package com.jetbrains.rd.ide.model

val Solution.quickDocHostModel get() = getOrCreateExtension("quickDocHostModel", ::QuickDocHostModel)
