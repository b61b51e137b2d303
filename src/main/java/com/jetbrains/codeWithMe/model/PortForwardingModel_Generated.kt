package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

/**
 * #### Generated from [PortForwardingModel]
 */
val IProtocol.portForwardingModel get() = getOrCreateExtension(PortForwardingModel::class) { @Suppress("DEPRECATION") PortForwardingModel.create(lifetime, this) }
