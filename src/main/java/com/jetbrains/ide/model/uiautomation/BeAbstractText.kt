package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IProperty

/**
 * Text control: the wrap flag, icon, shortcut index and target shared by labels, links and rich
 * text; a subtype this side does not know is read back as BeAbstractText_Unknown.
 */
abstract class BeAbstractText (
    val wrapText: Boolean,
    protected val _icon: RdProperty<IconModel?>,
    protected val _shortcutIndex: RdProperty<Int>,
    protected val _target: RdProperty<String>,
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
    /**
     * Reads subtypes this side does not know, keeping whatever follows the known fields.
     */
    companion object : IAbstractDeclaration<BeAbstractText> {
        /**
         * The icon may be any IconModel subtype, or null.
         */
        private val __IconModelNullableSerializer = AbstractPolymorphic(IconModel).nullable()
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeAbstractText  {
            // Taken before the id so that size counts from the object's first byte.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // The fields must be read in the exact order the writer wrote them.
            val wrapText = buffer.readBool()
            val _icon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
            val _shortcutIndex = RdProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _target = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // The tail length is start plus size minus the current position. For example, start
            // 100 and size 60, with the read now at 140, leaves 20 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // withId gives the object the sender's id, so later updates reach this object.
            return BeAbstractText_Unknown(wrapText, _icon, _shortcutIndex, _target, _enabled, _controlId, _tooltip, _focus, _visible, unknownId, unknownBytes).withId(_id)
        }
    }
    //fields
    val icon: IProperty<IconModel?> get() = _icon
    val shortcutIndex: IProperty<Int> get() = _shortcutIndex
    val target: IProperty<String> get() = _target
    //initializer
    init {
        _icon.optimizeNested = true
        _shortcutIndex.optimizeNested = true
        _target.optimizeNested = true
    }
    
    init {
        // These properties bind with the parent under the given names.
        bindableChildren.add("icon" to _icon)
        bindableChildren.add("shortcutIndex" to _shortcutIndex)
        bindableChildren.add("target" to _target)
    }
}
