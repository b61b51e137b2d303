/*
 * A focus node with no fields, so the node's type alone carries all the information. Its
 * marshaller writes no bytes and reads none, and builds a new instance on each read. Every two
 * instances of exactly this class are equal and share the hash 0, which keeps equals and hashCode
 * consistent.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class RdTableFocusNode :  RdUserFocusNode() {
    //companion
    
    companion object : IMarshaller<RdTableFocusNode> {
        override val _type: KClass<RdTableFocusNode> = RdTableFocusNode::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTableFocusNode  {
            // No bytes are read, which matches write, which writes none.
            return RdTableFocusNode(
            )
        }
        
        /**
         * Intentionally empty; the type is identified outside this method, so nothing is left to
         * send.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTableFocusNode)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // With no fields to compare, passing this check is enough for equality.
        if (other == null || other::class != this::class) return false
        
        other as RdTableFocusNode
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The value stays 0 for every instance, which agrees with equals treating all of them as
        // equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTableFocusNode (")
        // With no fields, the body is empty, and the output is the header followed directly by the
        // closing parenthesis.
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
