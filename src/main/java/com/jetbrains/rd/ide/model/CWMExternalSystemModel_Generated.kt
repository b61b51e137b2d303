/*
 * Adds an IProtocol property returning its one CWMExternalSystemModel extension, created on first
 * access.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.cWMExternalSystemModel: CWMExternalSystemModel get() = getOrCreateExtension(CWMExternalSystemModel::class) { @Suppress("DEPRECATION") CWMExternalSystemModel.create(lifetime, this) }
