/*
 * Abstract root of a polymorphic value-entity tree in which every entity has a name and a remote
 * call that returns its child entities as a list of polymorphic entities. For subtypes it does not
 * recognize, the companion reads the fields all entities share and keeps the rest of the object as
 * raw bytes in a ValueEntityModelBase_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall

abstract class ValueEntityModelBase(
    val name: String,
    protected val _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>
) : RdBindableBase() {
    
    companion object : IAbstractDeclaration<ValueEntityModelBase> {
        private val __ValueEntityModelBaseListSerializer = list(AbstractPolymorphic(ValueEntityModelBase))
        
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ValueEntityModelBase  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val name = buffer.readString()
            val _computeChildren = RdCall.read(ctx, buffer, AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer)
            // size counts the object's bytes from its start, so anything left after the known
            // fields is unknown; for example, start 100, size 40 and position 130 leave 10 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ValueEntityModelBase_Unknown(name, _computeChildren, unknownId, unknownBytes).withId(_id)
        }
        
    }
    
    //fields
    val computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>
        get() = _computeChildren
    //initializer
    init {
        // Registering the call as a bindable child lets it bind together with this entity.
        bindableChildren.add("computeChildren" to _computeChildren)
    }
}
