/*
 * Lists two ways to show a gateway host on the navbar; the companion marshaller reads and writes
 * the value with the enum helpers.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum

enum class GatewayHostnameDisplayKind {
    ShowHostnameOnNavbar,
    ShowNameOnNavbar;
    
    companion object {
        val marshaller = UniversalMarshaller<GatewayHostnameDisplayKind>(GatewayHostnameDisplayKind::class, { _, stream -> stream.readEnum<GatewayHostnameDisplayKind>() }, { _, stream, value -> stream.writeEnum(value) }, null)
    }
}
