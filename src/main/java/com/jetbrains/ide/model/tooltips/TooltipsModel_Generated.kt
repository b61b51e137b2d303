package com.jetbrains.ide.model.tooltips

import com.jetbrains.rd.framework.IProtocol

/**
 * #### Generated from [TooltipsModel]
 */
val IProtocol.tooltipsModel get() = getOrCreateExtension(TooltipsModel::class) { @Suppress("DEPRECATION") TooltipsModel.create(lifetime, this) }
