/*
 * Stands in for a TestsModel subtype this side cannot decode. It holds the execution id, the
 * foreign RdId and the raw trailing bytes captured by TestsModel.readUnknownInstance. Equality,
 * hashing and printing look only at executionId. Writing emits the id and then the stored bytes,
 * while reading through this marshaller always throws.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TestsModel_Unknown (
    executionId: Long,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : TestsModel(executionId), IUnknownInstance {
    
    /**
     * Two instances with the same executionId compare equal even when unknownId or unknownBytes
     * differ; the exact-class check rejects any other TestsModel type.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as TestsModel_Unknown
        
        if (executionId != other.executionId) return false
        
        return true
    }
    /**
     * Hashes executionId alone, which matches the fields that equals compares.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("TestsModel_Unknown (")
        printer.indent {
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // A single-line printer makes toString return the same fields as print, on one line.
        val printer = PrettyPrinter().singleLine()
        printer.also(::print)
        return printer.toString()
    }
    
    companion object : IMarshaller<TestsModel_Unknown> {
        override val _type: KClass<TestsModel_Unknown> = TestsModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestsModel_Unknown  {
            // Instances are only built by TestsModel.readUnknownInstance, so a direct read through
            // this marshaller fails with NotImplementedError.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestsModel_Unknown)  {
            // The bytes follow the long without a length of their own, which mirrors
            // readUnknownInstance filling a pre-sized array from the same layout.
            buffer.writeLong(value.executionId)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
}
