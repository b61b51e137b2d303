/*
 * Represents a ValueModelBase whose concrete type id is not recognized on this side. It carries
 * the decoded properties, both calls and the name, plus the undecoded remainder as bytes.
 * ValueModelBase.readUnknownInstance constructs it, and the companion's write re-emits the same
 * fields in the same order followed by the raw bytes, so the payload round-trips. Reading through
 * the marshaller is refused.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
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

class ValueModelBase_Unknown (
    properties: ValuePropertiesModelBase?,
    _computeObjectProperties: RdCall<ComputeObjectPropertiesArgBase, ValuePropertiesModelBase>,
    name: String,
    _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ValueModelBase (properties, _computeObjectProperties, name, _computeChildren), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<ValueModelBase_Unknown> {
        override val _type: KClass<ValueModelBase_Unknown> = ValueModelBase_Unknown::class
        
        /**
         * Serializer for the computeChildren list result; the secondary constructor uses it when
         * it builds a new call.
         */
        private val __ValueEntityModelBaseListSerializer = AbstractPolymorphic(ValueEntityModelBase).list()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValueModelBase_Unknown  {
            // Always throws; construction needs the payload size that only readUnknownInstance
            // receives.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * The order must stay id, flag plus properties, computeObjectProperties call, name,
         * computeChildren call, then raw bytes, since readUnknownInstance reads in exactly this
         * order.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValueModelBase_Unknown)  {
            value.rdid.write(buffer)
            // Properties are written polymorphically so their own type id travels with them; null
            // writes only the flag.
            buffer.writeNullable(value.properties) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RdCall.write(ctx, buffer, value._computeObjectProperties)
            buffer.writeString(value.name)
            RdCall.write(ctx, buffer, value._computeChildren)
            // No length prefix is written; readUnknownInstance derives the remainder's length from
            // size minus the bytes already consumed.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    
    //secondary constructor
    constructor(
        properties: ValuePropertiesModelBase?,
        name: String,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        properties,
        RdCall<ComputeObjectPropertiesArgBase, ValuePropertiesModelBase>(AbstractPolymorphic(ComputeObjectPropertiesArgBase), AbstractPolymorphic(ValuePropertiesModelBase)),
        name,
        RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>(AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer),
        unknownId,
        unknownBytes
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ValueModelBase_Unknown (")
        printer.indent {
            print("properties = "); properties.print(printer); println()
            print("computeObjectProperties = "); _computeObjectProperties.print(printer); println()
            print("name = "); name.print(printer); println()
            // unknownId and unknownBytes are not printed.
            print("computeChildren = "); _computeChildren.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ValueModelBase_Unknown   {
        // Both calls are cloned, while properties, unknownId and the unknownBytes array are passed
        // as the same references, so the clone shares them with the original.
        return ValueModelBase_Unknown(
            properties,
            _computeObjectProperties.deepClonePolymorphic(),
            name,
            _computeChildren.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
