/*
 * Gives each Solution one lazily created DiagramsModel extension, stored under the key
 * diagramsModel.
 */
package com.jetbrains.rd.ide.model

val Solution.diagramsModel: DiagramsModel get() = getOrCreateExtension("diagramsModel", ::DiagramsModel)
