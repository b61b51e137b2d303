/*
 * A focus node that carries one value, a Side enum, as its only state. The companion marshaller
 * writes the enum as its ordinal Int and reads it back with readEnum. Equality and hashing depend
 * only on side, and toString reuses print with a single-line printer.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class RdSplitterFocusNode (
    val side: Side
) : RdUserFocusNode() {
    //companion
    
    companion object : IMarshaller<RdSplitterFocusNode> {
        override val _type: KClass<RdSplitterFocusNode> = RdSplitterFocusNode::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSplitterFocusNode  {
            // Reads the Int that write stored; the decoded value depends on the order of Side's
            // constants.
            val side = buffer.readEnum<Side>()
            return RdSplitterFocusNode(side)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSplitterFocusNode)  {
            // Only the ordinal is sent, so reordering Side's constants changes what existing
            // ordinals mean on the other end.
            buffer.writeInt(value.side.ordinal)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact classes, so an instance of any subclass is never equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as RdSplitterFocusNode
        
        if (side != other.side) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is 0*31 + side.hashCode(), which is simply side.hashCode().
        __r = __r*31 + side.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSplitterFocusNode (")
        printer.indent {
            print("side = "); side.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // A single-line printer makes the indented output of print come out on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
