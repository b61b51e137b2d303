/*
 * Carries a scroll request for one editor: the ScrollingInfo payload plus the editorId kept by the
 * RdTransparentEditorChange base. The companion marshaller writes editorId then info and reads
 * them back in that same order. Equality, hashing and printing all cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * #### Generation info:
 *  Class: [com.jetbrains.rd.ide.model.RdScrollingRequest]  
 *  Namespace: [com.jetbrains.rd.ide.model]
 */
class RdScrollingRequest (
  val info: ScrollingInfo,
  editorId: TextControlId
) :
  RdTransparentEditorChange(editorId) {
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Yields false for null and for any other runtime class, subclasses included, so only
        // exact RdScrollingRequest instances can compare equal.
        if (other?.let { it::class != this::class } != false) return false
        
        other as RdScrollingRequest
        
        if (info != other.info) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Folds info then editorId with multiplier 31, so hashes 2 and 3 give (0*31+2)*31+3 = 65.
        __r = __r*31 + info.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdScrollingRequest (")
        printer.indent {
            print("info = "); info.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
    
    companion object : IMarshaller<RdScrollingRequest> {
        override val _type: KClass<RdScrollingRequest> = RdScrollingRequest::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdScrollingRequest  {
            // Must mirror write: editorId comes off the buffer before info, although the
            // constructor takes info first, and swapping either side misreads the stream.
            val editorId = TextControlId.read(ctx, buffer)
            val info = ScrollingInfo.read(ctx, buffer)
            return RdScrollingRequest(info, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdScrollingRequest)  {
            TextControlId.write(ctx, buffer, value.editorId)
            ScrollingInfo.write(ctx, buffer, value.info)
        }
        
        
    }
}
