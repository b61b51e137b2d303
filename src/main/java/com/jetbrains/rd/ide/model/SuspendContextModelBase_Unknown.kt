/*
 * Represents a suspend context whose concrete type id was not recognized, keeping its unknownId
 * and the bytes past the known fields so it can be written on unchanged. The companion marshaller
 * writes id, nullable active stack, call and then the raw bytes, the same order
 * SuspendContextModelBase.readUnknownInstance reads them in; reading through this marshaller
 * throws.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SuspendContextModelBase_Unknown (
    activeStack: ExecutionStackModelBase?, 
    _computeStacks: RdCall<Unit, List<ExecutionStackModelBase>>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : SuspendContextModelBase (
        activeStack, 
        _computeStacks) , IUnknownInstance {
    //constructor 
     constructor (
    activeStack: ExecutionStackModelBase?, 
    unknownId: RdId,
    unknownBytes: ByteArray
) : this (
    activeStack, 
    RdCall (FrameworkMarshallers.Void, __ExecutionStackModelBaseListSerializer), 
    unknownId,
    unknownBytes
)
    
    //companion
    
    companion object : IMarshaller<SuspendContextModelBase_Unknown> {
        override val _type: KClass<SuspendContextModelBase_Unknown> = SuspendContextModelBase_Unknown::class
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SuspendContextModelBase_Unknown) {
            value.rdid.write(buffer)
            // A null activeStack goes through writeNullable; otherwise it is written
            // polymorphically, matching readPolymorphic on the reading side.
            buffer.writeNullable(value.activeStack) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RdCall.write(ctx, buffer, value._computeStacks)
            // Appended after the known fields; the reader takes everything up to the object's size
            // as these bytes.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SuspendContextModelBase_Unknown {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        private val __ExecutionStackModelBaseListSerializer = AbstractPolymorphic(ExecutionStackModelBase).list()
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // unknownId and unknownBytes are left out of the printed form.
        printer.println("SuspendContextModelBase_Unknown (")
        printer.indent {
            print("activeStack = "); activeStack.print(printer); println()
            print("computeStacks = "); _computeStacks.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SuspendContextModelBase_Unknown   {
        // Stack and call are deep-cloned, but the same unknownBytes array is passed, so clone and
        // original share it.
        return SuspendContextModelBase_Unknown(activeStack.deepClonePolymorphic(), _computeStacks.deepClonePolymorphic(), unknownId, unknownBytes)
    }
}
