/*
 * Wraps one Int, selectedIndex, as an RdDataConstant value and serializes it as a single int
 * through the companion marshaller. Equality, the hash and pretty printing each look only at that
 * field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdFileStructureConstant (
val selectedIndex: Int
) : RdDataConstant()
{
    //companion
    
    companion object : IMarshaller<RdFileStructureConstant> {
        override val _type: KClass<RdFileStructureConstant> = RdFileStructureConstant::class
        
        /**
         * Reads exactly one int, matching the single writeInt in write. The value passes through
         * with no range check, so a negative number survives a round trip unchanged.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileStructureConstant  {
            val selectedIndex = buffer.readInt()
            return RdFileStructureConstant(selectedIndex)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileStructureConstant)  {
            buffer.writeInt(value.selectedIndex)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class check means this never equals another RdDataConstant subtype that holds
        // the same index.
        if (other == null || other::class != this::class) return false
        
        other as RdFileStructureConstant
        
        if (selectedIndex != other.selectedIndex) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Int.hashCode is the value itself, so selectedIndex 5 hashes to 0*31+5 = 5.
        __r = __r*31 + selectedIndex.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileStructureConstant (")
        printer.indent {
            print("selectedIndex = "); selectedIndex.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
