package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.IProtocol

/**
 * #### Generated from [HighlighterRegistrationHostModel]
 */
val IProtocol.highlighterRegistrationHostModel get() = getOrCreateExtension(HighlighterRegistrationHostModel::class) { @Suppress("DEPRECATION") HighlighterRegistrationHostModel.create(lifetime, this) }
