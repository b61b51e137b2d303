/*
 * Wraps a single ExternalSystemTaskIdModel, stored through the ExternalSystemIdHolder base, as a
 * value that the companion marshaller writes and reads. Serialization just hands the id to
 * ExternalSystemTaskIdModel's marshaller. Equality, hashing and printing also depend only on that
 * id, so two instances with equal ids can be swapped for each other.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

@Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
class OnCancelArgs (id: ExternalSystemTaskIdModel) : ExternalSystemIdHolder(id) {
    
    companion object : IMarshaller<OnCancelArgs> {
        override val _type: KClass<OnCancelArgs> = OnCancelArgs::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OnCancelArgs {
            val id = ExternalSystemTaskIdModel.read(ctx, buffer)
            return OnCancelArgs(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OnCancelArgs)  {
            // The id is the whole payload, and read above expects exactly this one value back.
            ExternalSystemTaskIdModel.write(ctx, buffer, value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison keeps an OnCancelArgs from equaling an OnEndArgs with the same
        // id, even though both extend ExternalSystemIdHolder.
        if (other == null || this::class != other::class) return false
        
        other as OnCancelArgs
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Since 0*31 adds nothing, the result is just the id's own hash, which matches equals
        // because equals looks at the id alone.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("OnCancelArgs (")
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
