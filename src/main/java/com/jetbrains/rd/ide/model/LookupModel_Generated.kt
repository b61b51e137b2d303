/*
 * Gets the extension named lookupModel, creating it with the no-arg constructor when absent.
 */
package com.jetbrains.rd.ide.model

val TextControlModel.lookupModel: LookupModel
    get() = getOrCreateExtension("lookupModel", ::LookupModel)
