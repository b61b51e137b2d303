/*
 * Abstract bindable base for presentation state: two nullable-string properties and a signal that
 * carries MouseEventModel values. All three are registered as bindable children at construction.
 * The companion reads the shared fields of a subtype the reader does not recognize, in declaration
 * order, and wraps them with any remaining bytes in WidgetPresentationModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal

abstract class WidgetPresentationModel(
        protected val _shortcutText: RdProperty<String?>,
        protected val _tooltipText: RdProperty<String?>,
        protected val _click: RdSignal<MouseEventModel>
) : RdBindableBase() {
    companion object : IAbstractDeclaration<WidgetPresentationModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): WidgetPresentationModel  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // Both text properties use the same nullable String marshaller declared below; as a
            // companion property it is initialized before readUnknownInstance can run.
            val _shortcutText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _tooltipText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _click = RdSignal.read(ctx, buffer, MouseEventModel)
            // The remaining length is the declared size minus the bytes read so far; with size 64
            // starting at position 0 and the reader now at 50, 14 bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return WidgetPresentationModel_Unknown(_shortcutText, _tooltipText, _click, unknownId, unknownBytes).withId(_id)
        }
        
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }

    /**
     * The public accessors expose the protected fields through reactive interfaces, while
     * subclasses keep the concrete RdProperty and RdSignal types.
     */
    val shortcutText: IProperty<String?> get() = _shortcutText

    val tooltipText: IProperty<String?> get() = _tooltipText

    val click: ISignal<MouseEventModel> get() = _click

    init {
        _shortcutText.optimizeNested = true
        _tooltipText.optimizeNested = true
        bindableChildren.add("shortcutText" to _shortcutText)
        bindableChildren.add("tooltipText" to _tooltipText)
        bindableChildren.add("click" to _click)
    }
}
