package com.jetbrains.gateway.ssh

/**
 * Represents general IDE info
 *
 * @property product Product as defined in @see [IntelliJPlatformProduct]
 * @property buildNumber Build number
 */
open class IdeInfo(val product: IntelliJPlatformProduct, val buildNumber: String)
