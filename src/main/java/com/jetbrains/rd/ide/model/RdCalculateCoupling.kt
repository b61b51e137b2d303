/*
 * Carries a Boolean flag and a string named fqn, with a marshaller that writes the Boolean and
 * then the string, and reads them back in that same order. Being a data class, it gets equality
 * and hashing from these two fields. Print renders them as an indented, labelled block.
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

data class RdCalculateCoupling (
    val enabled : Boolean,
    val fqn : String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdCalculateCoupling> {
        override val _type: KClass<RdCalculateCoupling> = RdCalculateCoupling::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCalculateCoupling  {
            // No id or type tag comes before the fields, so the buffer must already be positioned
            // at the Boolean that write emitted.
            val enabled = buffer.readBool()
            val fqn = buffer.readString()
            return RdCalculateCoupling(enabled, fqn)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCalculateCoupling)  {
            buffer.writeBool(value.enabled)
            buffer.writeString(value.fqn)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCalculateCoupling (")
        printer.indent {
            print("enabled = "); enabled.print(printer); println()
            print("fqn = "); fqn.print(printer); println()
        }
        printer.print(")")
    }
}
