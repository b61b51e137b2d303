/*
 * Immutable record of one installable IDE build. Only remoteDevType may be null.
 */
package com.jetbrains.gateway.ssh

data class AvailableIde(val product: IntelliJPlatformProduct,
                        val buildNumber: String,
                        val download: Download,
                        val presentableVersion: String,
                        val remoteDevType: String?,
                        val releaseType: ReleaseType)
