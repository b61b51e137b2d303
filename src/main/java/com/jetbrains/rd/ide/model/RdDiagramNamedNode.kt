/*
 * Holds a diagram node identified only by a string name. It is one concrete subtype of
 * RdDiagramNodeBase. Its companion marshaller writes and reads the name as a single string, and
 * equality, hashing and printing all depend on that one field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "UNCHECKED_CAST", "PublicApiImplicitType", "ClassName", "ConflictingExtensionProperty", "NonAsciiCharacters")
class RdDiagramNamedNode (
    val name: String

) : RdDiagramNodeBase(

) {
    //companion
    
    companion object : IMarshaller<RdDiagramNamedNode> {
        override val _type: KClass<RdDiagramNamedNode> = RdDiagramNamedNode::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDiagramNamedNode  {
            // The name is the only payload, so reading consumes exactly one string, matching what
            // write emits.
            val name = buffer.readString()
            return RdDiagramNamedNode(name)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDiagramNamedNode)  {
            buffer.writeString(value.name)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requiring the same runtime class keeps a named node from ever equalling a node of
        // another subtype.
        if (other == null || other::class != this::class) return false
        
        other as RdDiagramNamedNode
        
        if (name != other.name) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0, the result is 0*31 + name.hashCode(), which is just the name's hash, so
        // equal names always hash alike.
        __r = __r*31 + name.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdDiagramNamedNode (")
        printer.indent {
            // The output looks like "RdDiagramNamedNode (", then an indented "name = ..." line,
            // then ")".
            print("name = "); name.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().let { print(it); it.toString() }
}
