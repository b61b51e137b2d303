/*
 * Attaches an RdGutterModel extension to a TextControlModel under the key rdGutterModel.
 */
package com.jetbrains.rd.ide.model

val TextControlModel.rdGutterModel: RdGutterModel
    get() = getOrCreateExtension("rdGutterModel", RdGutterModel::class) { RdGutterModel() }
