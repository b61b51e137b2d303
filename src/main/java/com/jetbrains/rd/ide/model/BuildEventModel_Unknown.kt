/*
 * Holds a build event whose concrete subtype the receiver does not recognise, keeping its shared
 * fields, its unknown id and its raw trailing bytes. Instances come from
 * BuildEventModel.readUnknownInstance, which is why read throws. write re-emits the shared fields
 * in the same order they were read, followed by the saved bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BuildEventModel_Unknown (
    buildId: Long,
    id: Long,
    parentId: Long?,
    eventTime: Long,
    message: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BuildEventModel(buildId, id, parentId, eventTime, message), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BuildEventModel_Unknown> {
        override val _type: KClass<BuildEventModel_Unknown> = BuildEventModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BuildEventModel_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BuildEventModel_Unknown)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
            // The saved bytes go last, mirroring readUnknownInstance, which sized them from the
            // object's total length rather than from a prefix.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        // Two instances are equal when the class and the five shared fields match. hashCode below
        // mixes those same fields with the 31-multiplier fold, a null parentId adding 0, so equal
        // objects hash alike.
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as BuildEventModel_Unknown
        
        if (buildId != other.buildId) return false
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (eventTime != other.eventTime) return false
        if (message != other.message) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        __r = __r*31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BuildEventModel_Unknown (")
        printer.indent {
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // Renders through a single-line printer, so the output of print comes out on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
