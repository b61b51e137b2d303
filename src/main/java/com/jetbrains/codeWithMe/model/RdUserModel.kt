/*
 * Describes a user as an integer id plus two strings and moves it over an rd connection through
 * the companion marshaller, which writes id, clientIdValue and name in that fixed order and reads
 * them back the same way. RemoteCaretData calls this marshaller directly for its user fields, so
 * this byte layout is also part of that type's wire form. Equality compares all three fields, and
 * hashCode mixes them in declaration order.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdUserModel (
    val id: Int,
    val clientIdValue: String,
    val name: String
) : IPrintable {
    
    companion object : IMarshaller<RdUserModel> {
        override val _type: KClass<RdUserModel> = RdUserModel::class
        
        /**
         * No field tags or length prefix are read, so the layout is purely positional: one int
         * followed by two strings, matching write exactly.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUserModel  {
            val id = buffer.readInt()
            val clientIdValue = buffer.readString()
            val name = buffer.readString()
            return RdUserModel(id, clientIdValue, name)
        }
        
        /**
         * Adding, removing or reordering a field here changes the format for every peer and for
         * RemoteCaretData, which nests this output with no wrapper around it.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUserModel)  {
            buffer.writeInt(value.id)
            buffer.writeString(value.clientIdValue)
            buffer.writeString(value.name)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdUserModel
        
        if (id != other.id) return false
        if (clientIdValue != other.clientIdValue) return false
        if (name != other.name) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // id.hashCode() is the int itself, so id 5 starts the sum at 5, then 5*31 plus the hash of
        // clientIdValue, and so on.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + clientIdValue.hashCode()
        __r = __r*31 + name.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdUserModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("clientIdValue = "); clientIdValue.print(printer); println()
            print("name = "); name.print(printer); println()
        }
        printer.print(")")
    }
}
