/*
 * Carries a request that pairs an integer id with a focus flag, and converts it to and from the rd
 * buffer format. The companion marshaller writes the id as an int and then the flag as a bool, and
 * read takes them back in that same order. equals, hashCode and print each use both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ImplementationViewNavigateToModel (
    val id: Int,
    val requestFocus: Boolean
) : IPrintable {
    
    companion object : IMarshaller<ImplementationViewNavigateToModel> {
        override val _type: KClass<ImplementationViewNavigateToModel> = ImplementationViewNavigateToModel::class
        
        /**
         * The read order (int, then bool) must match write; reading the bool first would take part
         * of the id's bytes as the flag.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImplementationViewNavigateToModel  {
            val id = buffer.readInt()
            val requestFocus = buffer.readBool()
            return ImplementationViewNavigateToModel(id, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImplementationViewNavigateToModel)  {
            buffer.writeInt(value.id)
            buffer.writeBool(value.requestFocus)
        }
        
        
    }
    /**
     * Equality needs the exact same runtime class plus an equal id and flag; a subclass instance
     * is never equal.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ImplementationViewNavigateToModel
        
        if (id != other.id) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    /**
     * Example: id = 2 and requestFocus = true gives (0*31 + 2)*31 + 1231 = 1293, since a true
     * Boolean hashes to 1231 on the JVM.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ImplementationViewNavigateToModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
    
}
