/*
 * Holds a diagram node identified by an integer id, another concrete subtype of RdDiagramNodeBase.
 * The marshaller writes and reads that id as one Int. Equality, hashing and printing use only the
 * id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "UNCHECKED_CAST", "PublicApiImplicitType", "ClassName", "ConflictingExtensionProperty", "NonAsciiCharacters")
class RdDiagramNode (
    val id: Int

) : RdDiagramNodeBase(

) {
    //companion
    
    companion object : IMarshaller<RdDiagramNode> {
        override val _type: KClass<RdDiagramNode> = RdDiagramNode::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDiagramNode  {
            // Read mirrors write: one Int and nothing else.
            val id = buffer.readInt()
            return RdDiagramNode(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDiagramNode)  {
            buffer.writeInt(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Nodes of other subtypes never compare equal, even if they carry similar data.
        if (other == null || other::class != this::class) return false
        
        other as RdDiagramNode
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Int.hashCode returns the value itself, so an id of 5 gives 0*31 + 5 = 5.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdDiagramNode (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().let { print(it); it.toString() }
}
