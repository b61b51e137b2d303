/*
 * Describes a path paired with an Int caret value, sent over rd as a string then an int through
 * the companion marshaller. It is a data class whose equals and hashCode are written out by hand,
 * and it implements IPrintable for pretty output. With no toString override here, toString comes
 * from the data class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFileToOpen (
    val path: String,
    val caret: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdFileToOpen> {
        override val _type: KClass<RdFileToOpen> = RdFileToOpen::class
        
        /**
         * Reading the string before the int must mirror write, because write emits only the two
         * values with no field tags that could catch a mismatch.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileToOpen  {
            val path = buffer.readString()
            val caret = buffer.readInt()
            return RdFileToOpen(path, caret)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileToOpen)  {
            buffer.writeString(value.path)
            buffer.writeInt(value.caret)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdFileToOpen
        
        if (path != other.path) return false
        if (caret != other.caret) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // If path hashes to 7 and caret is 3, the result is (0*31+7)*31+3 = 220.
        __r = __r*31 + path.hashCode()
        __r = __r*31 + caret.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileToOpen (")
        printer.indent {
            print("path = "); path.print(printer); println()
            print("caret = "); caret.print(printer); println()
        }
        printer.print(")")
    }
}
