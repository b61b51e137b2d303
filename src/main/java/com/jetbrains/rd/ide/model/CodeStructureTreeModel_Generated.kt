/*
 * Gets or creates the code-structure model extension on a Solution.
 */
package com.jetbrains.rd.ide.model

val Solution.codeStructureTreeModel get() = getOrCreateExtension("codeStructureTreeModel", ::CodeStructureTreeModel)
