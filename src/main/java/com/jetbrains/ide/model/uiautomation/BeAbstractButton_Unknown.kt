package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * A button whose subtype this side does not know. It holds the known base fields, and the unread
 * rest of the object is kept as raw bytes so it can be sent back unchanged.
 */
class BeAbstractButton_Unknown (
    content: BeAbstractText,
    style: BeButtonStyle,
    _isMouseOver: RdProperty<Boolean>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeAbstractButton(content, style, _isMouseOver, _enabled, _controlId, _tooltip, _focus, _visible), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeAbstractButton_Unknown> {
        override val _type: KClass<BeAbstractButton_Unknown> = BeAbstractButton_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeAbstractButton_Unknown  {
            // Instances come only from reading an unknown subtype, never through this marshaller.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeAbstractButton_Unknown)  {
            // The field order must match the reading side: id, content, style, the properties and
            // signal, and then the raw tail. Reordering these writes breaks the peer.
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.content)
            buffer.writeEnum(value.style)
            RdProperty.write(ctx, buffer, value._isMouseOver)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            // Written without a length prefix; the reader works out the tail size from the
            // object's total size.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // unknownId and the raw bytes are left out of the printout.
        printer.println("BeAbstractButton_Unknown (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("style = "); style.print(printer); println()
            print("isMouseOver = "); _isMouseOver.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeAbstractButton_Unknown   {
        // The clone keeps unknownId and shares the same unknownBytes array instead of copying it.
        return BeAbstractButton_Unknown(
            content.deepClonePolymorphic(),
            style,
            _isMouseOver.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
