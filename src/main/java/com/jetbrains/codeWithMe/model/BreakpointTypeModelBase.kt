/*
 * Declares the abstract base for breakpoint type models, holding an id, a title and seven optional
 * icons, bound into the rd model through RdBindableBase. Its companion reads an instance whose
 * subtype id this side has no class for. It decodes the protocol id and the known fields, then
 * copies any remaining bytes of the object raw so that nothing past the known fields is lost.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.IconModel

abstract class BreakpointTypeModelBase (
    val id: String,
    val title: String,
    val enabledIcon: IconModel?,
    val disabledIcon: IconModel?,
    val suspendNoneIcon: IconModel?,
    val mutedEnabledIcon: IconModel?,
    val mutedDisabledIcon: IconModel?,
    val pendingIcon: IconModel?,
    val inactiveDependentIcon: IconModel?
) : RdBindableBase() {
    
    companion object : IAbstractDeclaration<BreakpointTypeModelBase> {
        /**
         * Size is the object's byte length counted from its start, so the start position is
         * recorded first to find how many bytes remain after the known fields.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BreakpointTypeModelBase  {
            val objectStartPosition = buffer.position
            // The protocol id comes first and is reattached with withId, so the returned object
            // keeps the identity it had on the other side.
            val _id = RdId.read(buffer)
            val id = buffer.readString()
            val title = buffer.readString()
            // Each icon is preceded by a presence boolean; false gives null without reading
            // further, so all seven must be read in this fixed order.
            val enabledIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val disabledIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val suspendNoneIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val mutedEnabledIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val mutedDisabledIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val pendingIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val inactiveDependentIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            // Keep the trailing bytes of fields this side doesn't know about
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            // For example, an object starting at 100 with size 60 whose known fields end at 140
            // yields 20 raw bytes, leaving the buffer at the object's end.
            buffer.readByteArrayRaw(unknownBytes)
            // The known fields, the unknown subtype id and the leftover bytes all go into the
            // returned instance, cast back to the base type.
            return BreakpointTypeModelBase_Unknown(id, title, enabledIcon, disabledIcon, suspendNoneIcon, mutedEnabledIcon, mutedDisabledIcon, pendingIcon, inactiveDependentIcon, unknownId, unknownBytes).withId(_id) as BreakpointTypeModelBase
        }
        
        
    }
}
