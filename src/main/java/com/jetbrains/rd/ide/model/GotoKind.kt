/*
 * Lists the nine goto categories that a GotoKindEnumKey can carry. The companion supplies the
 * framework's enum marshaller for sending them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class GotoKind {
    Unknown,
    None,
    GotoType,
    GotoSymbol,
    SearchEverywhere,
    FileMember,
    Exception,
    Snapshot,
    GotoFile;
    companion object {
        val marshaller: UniversalMarshaller<GotoKind> = FrameworkMarshallers.enum()
    }
}
