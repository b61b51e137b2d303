/*
 * Abstract base for value entities that add optional properties and a computeObjectProperties call
 * to the inherited name and computeChildren call. When a concrete subtype id is not registered,
 * the companion's readUnknownInstance decodes the fields known at this level. It then wraps them,
 * together with the leftover bytes, in ValueModelBase_Unknown. The initializer registers the extra
 * call as a bindable child.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall

abstract class ValueModelBase (
    val properties: ValuePropertiesModelBase?,
    protected val _computeObjectProperties: RdCall<ComputeObjectPropertiesArgBase, ValuePropertiesModelBase>,
    name: String,
    _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>
) : ValueEntityModelBase (name, _computeChildren) {
    
    //companion
    
    companion object : IAbstractDeclaration<ValueModelBase> {
        /**
         * Reads fields in the exact order ValueModelBase_Unknown.write emits them; size is the
         * object's payload length counted from the starting position.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ValueModelBase  {
            // The start position is captured before any read so the leftover length can be
            // computed afterwards.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // A boolean flag precedes the properties, matching writeNullable; false means null.
            val properties = if (buffer.readBoolean()) ctx.serializers.readPolymorphic<ValuePropertiesModelBase>(ctx, buffer, ValuePropertiesModelBase) else null
            val _computeObjectProperties = RdCall.read(ctx, buffer, AbstractPolymorphic(ComputeObjectPropertiesArgBase), AbstractPolymorphic(ValuePropertiesModelBase))
            val name = buffer.readString()
            val _computeChildren = RdCall.read(ctx, buffer, AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer)
            
            // whatever remains of this object's payload is kept as opaque bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            // Example: start at 10, size 50, known fields end at 40, giving 10+50-40=20 bytes.
            // Consuming exactly these leaves the buffer at the object's end for the next reader.
            buffer.readByteArrayRaw(unknownBytes)
            // withId attaches the id read first to the new object.
            return ValueModelBase_Unknown(
                properties,
                _computeObjectProperties,
                name,
                _computeChildren,
                unknownId,
                unknownBytes
            ).withId(_id)
        }
        
        private val __ValueEntityModelBaseListSerializer = AbstractPolymorphic(ValueEntityModelBase).list()
        
    }
    //fields
    val computeObjectProperties: RdCall<ComputeObjectPropertiesArgBase, ValuePropertiesModelBase> get() = _computeObjectProperties
    //initializer
    init {
        // Registering the call by name lets it be bound together with the entity's other children.
        bindableChildren.add("computeObjectProperties" to _computeObjectProperties)
    }
}
