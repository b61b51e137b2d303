/*
 * Holds a selection change whose subtype id was not recognised, keeping its editorId, that id and
 * the unparsed trailing bytes. Instances are built by RdSelectionChangeBase.readUnknownInstance
 * rather than read here. Writing emits editorId followed by the raw bytes, so the body passes on
 * unchanged. Equality, hashing and printing consider editorId alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * #### Generation info:
 *  Class: [com.jetbrains.rd.ide.model.RdSelectionChangeBase_Unknown]  
 *  Namespace: [com.jetbrains.rd.ide.model]
 */
class RdSelectionChangeBase_Unknown (
  editorId: TextControlId,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) :
  RdSelectionChangeBase(editorId), IUnknownInstance {
    
    companion object : IMarshaller<RdSelectionChangeBase_Unknown> {
        override val _type: KClass<RdSelectionChangeBase_Unknown> = RdSelectionChangeBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSelectionChangeBase_Unknown  {
            // Reading through this marshaller always throws, because only readUnknownInstance has
            // the object size needed to slice off the unknown bytes.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSelectionChangeBase_Unknown)  {
            TextControlId.write(ctx, buffer, value.editorId)
            // The raw bytes follow editorId with no length of their own, reproducing the layout
            // readUnknownInstance consumed.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.let { it::class != this::class } != false) return false
        
        other as RdSelectionChangeBase_Unknown
        
        // Only editorId is compared, so instances that differ in unknownId or unknownBytes still
        // count as equal.
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdSelectionChangeBase_Unknown (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
    
}
