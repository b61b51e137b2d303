/*
 * RdFileSnapshot is an immutable value holding a file id, a flag marking an initial snapshot, and
 * optional file properties. Its companion object is the marshaller that moves it through an rd
 * buffer, and print renders it as indented text. Read and write must touch the same fields in the
 * same order: the id as a polymorphic value, then the boolean, then the nullable properties
 * delegated to RdFileProperties.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFileSnapshot (
    val id: RdFileId,
    val isInitial: Boolean,
    val properties: RdFileProperties?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdFileSnapshot> {
        override val _type: KClass<RdFileSnapshot> = RdFileSnapshot::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileSnapshot  {
            // The id is read polymorphically through ctx.serializers, so the concrete RdFileId
            // subtype recorded by writePolymorphic is what comes back.
            val id = ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId)
            val isInitial = buffer.readBool()
            // readNullable consumes a presence marker first and calls RdFileProperties.read only
            // when a value was written, so a null properties round-trips as null.
            val properties = buffer.readNullable { RdFileProperties.read(ctx, buffer) }
            return RdFileSnapshot(id, isInitial, properties)
        }
        
        /**
         * Writes mirror read exactly; reordering, adding or dropping a field on only one side
         * desynchronizes every later value in the buffer.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileSnapshot)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.id)
            buffer.writeBool(value.isInitial)
            buffer.writeNullable<RdFileProperties>(value.properties) { RdFileProperties.write(ctx, buffer, it) }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileSnapshot (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("isInitial = "); isInitial.print(printer); println()
            // properties may be null here, and the nullable print extension still produces a line
            // for it.
            print("properties = "); properties.print(printer); println()
        }
        printer.print(")")
    }
}
