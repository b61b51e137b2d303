/*
 * Pairs a TextControlId with a TextControlSnapshot of the control's frontend state. The marshaller
 * writes the id first and the snapshot second by delegating to their companions, and read consumes
 * them in the same order. equals and hashCode are overridden explicitly over both fields. toString
 * uses the data-class style text rather than PrettyPrinter.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport")
data class FrontendTextControl (
    val id: TextControlId,
    val frontendState: TextControlSnapshot
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FrontendTextControl> {
        override val _type: KClass<FrontendTextControl> = FrontendTextControl::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FrontendTextControl  {
            // The order must mirror write; swapping the two reads would decode the snapshot bytes
            // as an id.
            val id = TextControlId.read(ctx, buffer)
            val frontendState = TextControlSnapshot.read(ctx, buffer)
            return FrontendTextControl(id, frontendState)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FrontendTextControl)  {
            TextControlId.write(ctx, buffer, value.id)
            TextControlSnapshot.write(ctx, buffer, value.frontendState)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as FrontendTextControl
        
        if (id != other.id) return false
        if (frontendState != other.frontendState) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The combined hash is 31 times the id hash plus the state hash; with hashes 2 and 5 this
        // gives 67.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + frontendState.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FrontendTextControl (")
        printer.indent {
            // Each nested value prints itself into the same printer, so it inherits the current
            // indentation.
            print("id = "); id.print(printer); println()
            print("frontendState = "); frontendState.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // String templates use the nested values' toString, so this text can differ from what
        // print produces.
        return "FrontendTextControl(id=$id, frontendState=$frontendState)"
    }
}
