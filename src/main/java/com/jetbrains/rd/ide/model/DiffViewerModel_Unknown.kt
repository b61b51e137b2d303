/*
 * Holds a DiffViewerModel of an unrecognized type as its id plus raw bytes, so it can be written
 * back unchanged. Its marshaller can write but refuses to read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DiffViewerModel_Unknown (

    override val unknownId : RdId,

    val unknownBytes : ByteArray

) : DiffViewerModel(), IUnknownInstance {

    companion object : IMarshaller<DiffViewerModel_Unknown> {
        override val _type: KClass<DiffViewerModel_Unknown> = DiffViewerModel_Unknown::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffViewerModel_Unknown  {
            // Always throws, so these instances can only come from the constructor.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffViewerModel_Unknown)  {
            // The id goes first, then the bytes with no length prefix, so the bytes run to
            // wherever the reader stops.
            value.rdid.write(buffer)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }


    override fun print(printer: PrettyPrinter)  {
        printer.println("DiffViewerModel_Unknown (")
        printer.print(")")
    }
    override fun deepClone(): DiffViewerModel_Unknown  {
        // The clone shares the same byte array rather than copying it.
        return DiffViewerModel_Unknown(
            unknownId,
            unknownBytes
        )
    }

}
