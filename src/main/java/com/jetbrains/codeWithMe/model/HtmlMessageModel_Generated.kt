/*
 * Gives each IProtocol an htmlMessageModel that is built with create on first access and reused
 * afterward.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

@Suppress("DEPRECATION")
val IProtocol.htmlMessageModel: HtmlMessageModel get() = getOrCreateExtension(com.jetbrains.codeWithMe.model.HtmlMessageModel::class) { HtmlMessageModel.create(lifetime, this) }
