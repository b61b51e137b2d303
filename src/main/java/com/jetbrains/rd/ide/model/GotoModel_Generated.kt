package com.jetbrains.rd.ide.model

/**
 * Gives each Solution one GotoModel extension under the key gotoModel, built with the no-argument
 * constructor on first access and reused afterwards.
 */
val Solution.gotoModel get() = getOrCreateExtension("gotoModel", ::GotoModel)
