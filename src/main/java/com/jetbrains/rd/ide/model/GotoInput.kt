/*
 * Carries a goto query made of a text, a scope flag and a request number, and turns it into rd
 * buffer bytes and back through its companion marshaller. Equality, hashing and the pretty printer
 * all cover the same three fields, so two inputs with matching values work as the same key and
 * print the same way.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class GotoInput (
    val text: String,
    val scope: Boolean,
    val requestId: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<GotoInput> {
        override val _type: KClass<GotoInput> = GotoInput::class
        
        /**
         * Fields are read in the same order that write emits them: string, then boolean, then int.
         * Changing one side without the other shifts every later value in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoInput  {
            val text = buffer.readString()
            val scope = buffer.readBool()
            val requestId = buffer.readInt()
            return GotoInput(text, scope, requestId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoInput)  {
            buffer.writeString(value.text)
            buffer.writeBool(value.scope)
            buffer.writeInt(value.requestId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as GotoInput
        
        if (text != other.text) return false
        if (scope != other.scope) return false
        if (requestId != other.requestId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Each field is folded in with a multiplier of 31. With a text hash of h, scope true
        // (Boolean hash 1231) and requestId 5, the result is (h*31+1231)*31+5, built from the same
        // fields that equals compares.
        __r = __r*31 + text.hashCode()
        __r = __r*31 + scope.hashCode()
        __r = __r*31 + requestId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("GotoInput (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("scope = "); scope.print(printer); println()
            print("requestId = "); requestId.print(printer); println()
        }
        printer.print(")")
    }
}
