/*
 * Sends an integer node value and a focus flag over the rd protocol, with a companion marshaller
 * and hand-written equality, hashing and printing. write puts the int before the boolean, and read
 * takes them back in that order, so the two methods have to change together.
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

data class CodeStructureNavigateTo (
    val node: Int,
    val requestFocus: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeStructureNavigateTo> {
        override val _type: KClass<CodeStructureNavigateTo> = CodeStructureNavigateTo::class
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeStructureNavigateTo  {
            val node = buffer.readInt()
            val requestFocus = buffer.readBool()
            return CodeStructureNavigateTo(node, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeStructureNavigateTo)  {
            buffer.writeInt(value.node)
            buffer.writeBool(value.requestFocus)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires exactly the same class, so an object of any other type never compares equal.
        if (other == null || other::class != this::class) return false
        
        other as CodeStructureNavigateTo
        
        if (node != other.node) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + node.hashCode()
        // For example, node 5 with requestFocus true gives (0*31 + 5)*31 + true.hashCode() = 155 +
        // 1231 = 1386.
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeStructureNavigateTo (")
        printer.indent {
            // Each field prints on its own line inside the indented block, and the closing
            // parenthesis is printed after the block ends.
            print("node = "); node.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
}
