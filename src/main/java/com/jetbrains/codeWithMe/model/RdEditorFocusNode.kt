/*
 * Represents a focus node with no fields of its own. Every instance equals every other, hashes to
 * zero and prints as an empty block. The companion marshaller neither writes nor reads any bytes,
 * so a value takes up nothing in the buffer.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdEditorFocusNode : RdUserFocusNode() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RdEditorFocusNode) return false
        // With no fields to compare, the type check above is all that decides equality.
        return true
    }

    override fun hashCode(): Int {
        // A constant 0 keeps hashCode consistent with equals, since all instances are equal.
        var __r = 0
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdEditorFocusNode (")
        printer.print(")")
    }
    override fun toString(): String {
        return PrettyPrinter().singleLine().also { print(it) }.toString()
    }
    
    companion object : IMarshaller<RdEditorFocusNode> {
        override val _type: KClass<RdEditorFocusNode> = RdEditorFocusNode::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEditorFocusNode  {
            return RdEditorFocusNode(
            )
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEditorFocusNode)  {
        }
        
        
    }
}
