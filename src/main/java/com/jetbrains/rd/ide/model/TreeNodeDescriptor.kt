/*
 * Declares the abstract tree node descriptor with presentation fragments, an optional icon and two
 * flags, and reads instances of unrecognised subtypes into TreeNodeDescriptor_Unknown, keeping any
 * trailing bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable

/**
 * @suppress
 */
abstract class TreeNodeDescriptor(
    val presentation: List<RdColoredFragment>,
    val icon: IconModel?,
    val hasChildren: Boolean,
    val canNavigate: Boolean
) : IPrintable {
    companion object : IAbstractDeclaration<TreeNodeDescriptor> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): TreeNodeDescriptor  {
            // Start position plus size marks the object's end; the known fields are read in the
            // same order TreeNodeDescriptor_Unknown.write emits them.
            val objectStartPosition = buffer.position
            val presentation = buffer.readList { RdColoredFragment.read(ctx, buffer) }
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val hasChildren = buffer.readBool()
            val canNavigate = buffer.readBool()
            // Leftover bytes of the unrecognised subtype: with start 100, size 20 and the known
            // fields ending at 112, 8 bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return TreeNodeDescriptor_Unknown(presentation, icon, hasChildren, canNavigate, unknownId, unknownBytes)
        }
    }
}
