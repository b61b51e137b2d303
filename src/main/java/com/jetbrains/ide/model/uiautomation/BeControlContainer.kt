package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal

/**
 * Control that wraps one content control; the content is bound as a child under "content".
 */
abstract class BeControlContainer (
    val content: BeControl,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
) {
    companion object : IAbstractDeclaration<BeControlContainer> {
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        /**
         * Builds a BeControlContainer_Unknown for a subtype this side does not know. The known
         * fields are read in their wire order, then whatever is left of the size-byte payload is
         * kept raw.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeControlContainer  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val content = ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // This counts the bytes left after the known fields. For example, size 40 with 28
            // bytes consumed since objectStartPosition leaves 12. A negative count makes ByteArray
            // throw NegativeArraySizeException.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return BeControlContainer_Unknown(content, _enabled, _controlId, _tooltip, _focus, _visible, unknownId, unknownBytes).withId(_id)
        }
    }
    
    init {
        // Binding content as a child ties its lifetime to this container.
        bindableChildren.add("content" to content)
    }
}
