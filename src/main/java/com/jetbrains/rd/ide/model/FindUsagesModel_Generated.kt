/*
 * Exposes a FindUsagesModel on every Solution, obtained through getOrCreateExtension under the key
 * "findUsagesModel".
 */
package com.jetbrains.rd.ide.model

val Solution.findUsagesHost : FindUsagesModel get() = getOrCreateExtension("findUsagesModel", ::FindUsagesModel)
