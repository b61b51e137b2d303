/*
 * Holds a ValueEntityModelBase whose concrete subtype was not recognized: the shared name and
 * children call are live objects, while the subtype's own fields stay as opaque bytes next to the
 * type id. Its marshaller writes the id, name and call in the same order readUnknownInstance reads
 * them and then appends the raw bytes, so a round trip restores the original layout. Reading
 * through the marshaller always throws.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ValueEntityModelBase_Unknown (
    name: String,
    _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ValueEntityModelBase(name, _computeChildren), IUnknownInstance {
    //constructor
   constructor(name: String, unknownId: RdId, unknownBytes: ByteArray) : this(name, RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>(AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer), unknownId, unknownBytes)
    
    companion object : IMarshaller<ValueEntityModelBase_Unknown> {
        override val _type: KClass<ValueEntityModelBase_Unknown> = ValueEntityModelBase_Unknown::class
        private val __ValueEntityModelBaseListSerializer = list(AbstractPolymorphic(ValueEntityModelBase))
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValueEntityModelBase_Unknown =
        throw NotImplementedError("Unknown instances should not be read via serializer")
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValueEntityModelBase_Unknown)  {
            // The entity's own id goes first, matching the RdId.read at the start of
            // readUnknownInstance.
            value.rdid.write(buffer)
            buffer.writeString(value.name)
            RdCall.write(ctx, buffer,  value._computeChildren)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ValueEntityModelBase_Unknown (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("computeChildren = "); _computeChildren.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ValueEntityModelBase_Unknown   {
        // The call is deep-cloned, but unknownBytes is passed as the same array, so the clone
        // shares it with this instance.
        return ValueEntityModelBase_Unknown(name, _computeChildren.deepClonePolymorphic(), unknownId, unknownBytes)
    }
}
