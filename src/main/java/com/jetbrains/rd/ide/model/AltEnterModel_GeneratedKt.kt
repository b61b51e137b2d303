/*
 * Gives each TextControlModel an AltEnterModel extension, created on first access.
 */
@file:JvmName("AltEnterModel_GeneratedKt")

package com.jetbrains.rd.ide.model

val TextControlModel.altEnterModel get() = getOrCreateExtension("altEnterModel", ::AltEnterModel)
