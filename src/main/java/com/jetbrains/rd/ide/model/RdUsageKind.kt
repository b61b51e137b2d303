/*
 * Lists the usage kinds and provides a framework enum marshaller so values can cross the protocol.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class RdUsageKind {
    Target,
    ReadUsage,
    WriteUsage,
    Navigation,
    Other;

    companion object {
        val marshaller = FrameworkMarshallers.enum<RdUsageKind>()
    }
}
