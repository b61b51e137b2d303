/*
 * Immutable value pairing a log file name with a UUID. Its companion marshaller writes the name as
 * a string and then the UUID as a GUID, with no RdId because the value is not a bindable node.
 * Equality, hashing and pretty printing are written out over the same two fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readGuid
import com.jetbrains.rd.framework.writeGuid
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import java.util.UUID
import kotlin.reflect.KClass

data class LogFileData (
    val name: String,
    val uuid: UUID
) : IPrintable {
    companion object : IMarshaller<LogFileData> {
        override val _type: KClass<LogFileData> = LogFileData::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LogFileData  {
            // Fields must be read in the order write emits them, name first and then uuid, or the
            // buffer is misread.
            val name = buffer.readString()
            val uuid = buffer.readGuid()
            return LogFileData(name, uuid)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LogFileData)  {
            buffer.writeString(value.name)
            buffer.writeGuid(value.uuid)
        }


    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false

        other as LogFileData

        if (name != other.name) return false
        if (uuid != other.uuid) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0, the result is 31 * name.hashCode() + uuid.hashCode(); for hashes 2 and
        // 5 that gives 67, with Int overflow wrapping silently.
        __r = __r * 31 + name.hashCode()
        __r = __r * 31 + uuid.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("LogFileData (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("uuid = "); uuid.print(printer); println()
        }
        printer.print(")")
    }
}
