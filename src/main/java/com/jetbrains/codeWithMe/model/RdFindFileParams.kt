/*
 * RdFindFileParams carries a lookup request for a file, given by an optional id and an optional
 * path, plus a flag saying whether content should be sent. Its companion object is the marshaller,
 * writing and reading id, path and sendContent in that fixed order, and print renders the fields
 * as indented text. Neither read nor the constructor requires that id or path be present, so both
 * may arrive null.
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

data class RdFindFileParams (
    val id: RdFileId?,
    val path: String?,
    val sendContent: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdFindFileParams> {
        override val _type: KClass<RdFindFileParams> = RdFindFileParams::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFindFileParams  {
            // Each nullable field is preceded by a presence marker; when one is present, the id
            // goes through polymorphic deserialization to restore its concrete RdFileId subtype.
            val id = buffer.readNullable { ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId) }
            val path = buffer.readNullable { buffer.readString() }
            // sendContent is non-nullable, so it is stored as a bare boolean with no presence
            // marker, after both nullable fields.
            val sendContent = buffer.readBool()
            return RdFindFileParams(id, path, sendContent)
        }
        
        /**
         * The order here must match read field for field, or the receiving side will interpret the
         * bytes as the wrong fields.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFindFileParams)  {
            buffer.writeNullable<RdFileId>(value.id) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable<String>(value.path) { buffer.writeString(it) }
            buffer.writeBool(value.sendContent)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFindFileParams (")
        printer.indent {
            print("id = "); id.print(printer); println()
            // path may be null, and the nullable print extension still prints a line for it.
            print("path = "); path.print(printer); println()
            print("sendContent = "); sendContent.print(printer); println()
        }
        printer.print(")")
    }
}
