/*
 * Stands in for a BeAbstractText subtype that this side has no class for. It keeps the base
 * fields, the subtype's unknownId, and the bytes that follow the known fields, so the object can
 * be written back out without losing data. Its companion marshaller can only write: the rdid
 * first, then wrapText, then each base property and signal in a fixed order, and finally the raw
 * bytes. The secondary constructor supplies fresh reactive members with default values. deepClone
 * clones the reactive members but passes the same unknownId and unknownBytes references along.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.NotImplementedError
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE_ERROR")
class BeAbstractText_Unknown (
    wrapText: Boolean,
    _icon: RdProperty<IconModel?>,
    _shortcutIndex: RdProperty<Int>,
    _target: RdProperty<String>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeAbstractText (
    wrapText,
    _icon,
    _shortcutIndex,
    _target,
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
), IUnknownInstance {
    
    companion object : IMarshaller<BeAbstractText_Unknown> {
        override val _type: KClass<BeAbstractText_Unknown> = BeAbstractText_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeAbstractText_Unknown  {
            // Calling read always throws NotImplementedError, so an instance of this class cannot
            // be produced by looking up this marshaller and deserializing.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        
        /**
         * The field order here must match the order in which readers of BeAbstractText consume the
         * known prefix. unknownBytes goes last and is written raw, with no length written here, so
         * a reader has to take the byte count from the size recorded around the object.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeAbstractText_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeBool(value.wrapText)
            RdProperty.write(ctx, buffer, value._icon)
            RdProperty.write(ctx, buffer, value._shortcutIndex)
            RdProperty.write(ctx, buffer, value._target)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        /**
         * Only the secondary constructor uses these two serializers, to build the nullable icon
         * and tooltip properties.
         */
        private val iconModelNullableSerializer = AbstractPolymorphic(IconModel).nullable()
        private val stringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    /**
     * Builds every reactive member from scratch: icon and tooltip start null, shortcutIndex starts
     * at -1, enabled starts true, and visible has no value until one is set.
     */
    constructor(
        wrapText: Boolean,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        wrapText,
        RdProperty<IconModel?>(null, iconModelNullableSerializer),
        RdProperty<Int>(-1, FrameworkMarshallers.Int),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String?>(null, stringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller),
        unknownId,
        unknownBytes
    )
    /**
     * Prints only the known fields. unknownId and unknownBytes are left out of the output.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeAbstractText_Unknown (")
        printer.indent {
            print("wrapText = "); wrapText.print(printer); println()
            print("icon = "); _icon.print(printer); println()
            print("shortcutIndex = "); _shortcutIndex.print(printer); println()
            print("target = "); _target.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * wrapText, unknownId and unknownBytes are handed to the new object as they are, and only the
     * properties and the signal go through deepClonePolymorphic.
     */
    override fun deepClone(): BeAbstractText_Unknown   {
        return BeAbstractText_Unknown(
            wrapText,
            _icon.deepClonePolymorphic(),
            _shortcutIndex.deepClonePolymorphic(),
            _target.deepClonePolymorphic(),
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
