/*
 * Gives each Solution one ColorChooserModel, created on first access by name.
 */
package com.jetbrains.rd.ide.model

val Solution.colorChooserModel: ColorChooserModel get() = getOrCreateExtension("colorChooserModel", ::ColorChooserModel)
