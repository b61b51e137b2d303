/*
 * Carries a single success flag across the rd protocol as one boolean. The companion marshaller
 * writes and reads that flag, while equals, hashCode and print give the class value semantics and
 * a readable dump. The class is a data class without its own toString, so its string form comes
 * from the data-class default rather than from print.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class StartCommandResult (
    val success: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<StartCommandResult> {
        override val _type: KClass<StartCommandResult> = StartCommandResult::class
        
        /**
         * Reads exactly the one boolean that write emits, so the two must change together if a
         * field is added.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StartCommandResult  {
            val success = buffer.readBool()
            return StartCommandResult(success)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StartCommandResult)  {
            buffer.writeBool(value.success)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as StartCommandResult
        
        if (success != other.success) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash starts from 0, so it is just the Boolean hash: 1231 for true and 1237 for
        // false.
        __r = __r*31 + success.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("StartCommandResult (")
        printer.indent { 
            print("success = "); success.print(printer); println()
        }
        printer.print(")")
    }
}
