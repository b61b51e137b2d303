/*
 * Placeholder for a WidgetModel subtype the reader does not recognize. It keeps the shared anchor
 * and signal plus the raw trailing bytes, so the object can be written back without change.
 * Reading through its companion is refused. Instances come from WidgetModel's readUnknownInstance
 * or from the constructors.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.NotImplementedError
import kotlin.Unit
import kotlin.reflect.KClass

class WidgetModel_Unknown (
    anchor: String?,
    _updated: RdSignal<Unit>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : WidgetModel(anchor,_updated), IUnknownInstance {
    companion object : IMarshaller<WidgetModel_Unknown> {
        override val _type: KClass<WidgetModel_Unknown> = WidgetModel_Unknown::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): WidgetModel_Unknown  {
            // Unknown instances are only built by the abstract declaration, which needs the
            // declared size to know how many trailing bytes to keep.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        /**
         * Follows the field order of WidgetModel.readUnknownInstance: id, nullable anchor, signal,
         * then the untouched bytes. A read followed by a write therefore reproduces the same
         * payload.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: WidgetModel_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.anchor) { buffer.writeString(it) }
            RdSignal.write(ctx, buffer, value._updated)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }

    /**
     * Creates a new signal with the Void marshaller, the same marshaller readUnknownInstance uses
     * when it reads one.
     */
    constructor(anchor: String?, unknownId: RdId, unknownBytes: ByteArray) : this(
        anchor,
        RdSignal<Unit>(FrameworkMarshallers.Void),
        unknownId, unknownBytes
    ) 
    
    /**
     * Prints only the anchor and the signal; the unknown id and bytes are left out.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("WidgetModel_Unknown (")
        printer.indent {
            print("anchor = "); anchor.print(printer); println()
            print("updated = "); _updated.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Only the signal is deep-cloned; unknownId and the unknownBytes array are passed on as the
     * same references.
     */
    override fun deepClone(): WidgetModel_Unknown   {
        return WidgetModel_Unknown(
            anchor,
            _updated.deepClonePolymorphic(),
            unknownId, unknownBytes
        )
    }
}
