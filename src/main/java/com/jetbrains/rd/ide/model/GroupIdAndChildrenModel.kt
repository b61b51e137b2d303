/*
 * Pairs a group id with its child action registrations and marshals both for the wire. Unlike item
 * lists that use one fixed marshaller, each child here is written and read through the
 * serializers' polymorphic calls. As a result, the concrete subtype of each
 * ActionRegistrationModel is preserved. Field order in write and read must match: id, then child
 * count, then children. Equality and hashing use the id and the child list contents.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class GroupIdAndChildrenModel (
    val id: String,
    val children: List<ActionRegistrationModel>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<GroupIdAndChildrenModel> {
        override val _type: KClass<GroupIdAndChildrenModel> = GroupIdAndChildrenModel::class
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GroupIdAndChildrenModel)  {
            buffer.writeString(value.id)
            // Count first, then each child through the polymorphic writer. Every child's concrete
            // type must therefore be registered in ctx.serializers.
            buffer.writeInt(value.children.size); for (v in value.children) ctx.serializers.writePolymorphic(ctx, buffer, v)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GroupIdAndChildrenModel  {
            val _id = buffer.readString()
            val _children = run {
                val _len = buffer.readInt()
                // A negative count ends the read with an exception. A count of 0 gives the empty
                // range 1..0 and an empty list.
                if (_len < 0) throw NullPointerException("Length of array is negative: $_len")
                val _list = ArrayList<ActionRegistrationModel>(_len)
                for (_i in 1.._len) {
                    // ActionRegistrationModel.Companion is passed as the declared base type for
                    // the polymorphic read.
                    _list += ctx.serializers.readPolymorphic<ActionRegistrationModel>(ctx, buffer, ActionRegistrationModel.Companion)
                }
                _list
            }
            return GroupIdAndChildrenModel(_id, _children)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as GroupIdAndChildrenModel
        
        if (id != other.id) return false
        if (children != other.children) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, with id hash h and list hash c, the result is 31*h + c.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + children.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GroupIdAndChildrenModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("children = "); children.print(printer); println()
        }
        printer.print(")")
    }
}
