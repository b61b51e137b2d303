package com.jetbrains.gateway.ssh

/**
 * Represents installed IDE info
 *
 * @property pathToIde Full path of IDE root directory
 */
open class InstalledIde(product: IntelliJPlatformProduct, buildNumber: String, val pathToIde: String) : IdeInfo(product, buildNumber)
