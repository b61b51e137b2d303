/*
 * Wraps one ExternalSystemTaskIdModel, kept by the ExternalSystemIdHolder base, and sends it
 * through the companion marshaller, which passes the id to ExternalSystemTaskIdModel's read and
 * write. It has the same shape as OnCancelArgs, but the two types are told apart only by their
 * runtime class, because they carry identical data. Equality, hashing and printing use nothing but
 * the id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

@Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
class OnEndArgs (id: ExternalSystemTaskIdModel) : ExternalSystemIdHolder(id) {
    
    companion object : IMarshaller<OnEndArgs> {
        override val _type: KClass<OnEndArgs> = OnEndArgs::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OnEndArgs {
            // The buffer holds nothing for this type except the id written by write below.
            val id = ExternalSystemTaskIdModel.read(ctx, buffer)
            return OnEndArgs(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OnEndArgs)  {
            ExternalSystemTaskIdModel.write(ctx, buffer, value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A same-class check is required here: an OnCancelArgs with an equal id must not count as
        // equal.
        if (other == null || this::class != other::class) return false
        
        other as OnEndArgs
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash reduces to the id's hash, so equal ids always give equal hashes.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("OnEndArgs (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
