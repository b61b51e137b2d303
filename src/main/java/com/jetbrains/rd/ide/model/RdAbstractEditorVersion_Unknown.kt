/*
 * Stands in for an editor version whose type id was not recognized, keeping that id and its raw
 * bytes so the value can be written out again. Instances come from RdAbstractEditorVersion's
 * readUnknownInstance, not from this read, which throws. Write emits the stored bytes as they are.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdAbstractEditorVersion_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdAbstractEditorVersion (
), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdAbstractEditorVersion_Unknown> {
        override val _type : KClass<RdAbstractEditorVersion_Unknown> = RdAbstractEditorVersion_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAbstractEditorVersion_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAbstractEditorVersion_Unknown)  {
            // Only the stored payload is written, with no id or length added here.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // No field is compared after the class check, so any two unknown instances are equal
        // whatever their ids or bytes.
        if (other == null || other::class != this::class) return false
        
        other as RdAbstractEditorVersion_Unknown
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Always 0, which agrees with equals treating every instance as equal.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints only the class name; neither the id nor the bytes appear.
        printer.println("RdAbstractEditorVersion_Unknown (")
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
