/*
 * Represents a NodeEvent whose concrete type was not recognized on read, holding its RdId and the
 * undecoded trailing bytes so it can be written back. The companion writes the known fields and
 * then the raw bytes, while equality, hashing and printing look only at name, id and executionId.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class NodeEvent_Unknown(name : String, id : String?, executionId : Long, override val unknownId : RdId, val unknownBytes : ByteArray) : NodeEvent(name, id, executionId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<NodeEvent_Unknown> {
        override val _type: KClass<NodeEvent_Unknown> = NodeEvent_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NodeEvent_Unknown  {
            // Instances are built by NodeEvent.readUnknownInstance instead, since that path has
            // the object size needed to separate the unknown bytes from the known fields.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NodeEvent_Unknown)  {
            buffer.writeString(value.name)
            // Writes the same presence flag plus string that readUnknownInstance expects for id.
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
            // Appended last, matching readUnknownInstance, which treats everything after
            // executionId up to the object size as these bytes.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact runtime class, so an instance of another NodeEvent subtype is never
        // equal even with identical fields.
        if (other == null || other::class != this::class) return false
        
        other as NodeEvent_Unknown
        
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Hash covers the same three fields as equals, and unknownId and unknownBytes are left out
        // of both, so equal objects hash equally.
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("NodeEvent_Unknown (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
            override fun toString(): String {
                val printer = PrettyPrinter().singleLine()
                print(printer)
                return printer.toString()
            }
}
