/*
 * Attaches one ScreenPositionModel to each BeControl, created on first access through
 * getOrCreateExtension.
 */
package com.jetbrains.ide.model.uiautomation

public val BeControl.screenPositionModel: ScreenPositionModel get() = getOrCreateExtension("screenPositionModel", ::ScreenPositionModel)
