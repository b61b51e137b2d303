/*
 * Forms the abstract base for value descriptions: an optional type name, a list of highlighted
 * text parts, and a flag that says whether there are children. Its companion decodes an instance
 * whose concrete subtype id is not recognised. It reads the base fields first and then keeps the
 * rest of that object's bytes raw in an unknown-subtype instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.util.string.IPrintable

abstract class ValuePropertiesModelBase (
    val type: String?,
    val value: List<ValuePresentationPart>,
    val hasChildren: Boolean
) : IPrintable {


    companion object : IAbstractDeclaration<ValuePropertiesModelBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ValuePropertiesModelBase  {
            val objectStartPosition = buffer.position
            // A boolean marker comes before the type name; when it is false no string follows and
            // the type is null.
            val type = if (buffer.readBoolean()) buffer.readString() else null
            val valueLen = buffer.readInt()
            // A negative length stops decoding with an exception before any list is allocated.
            if (valueLen < 0) throw NullPointerException("Length of array is negative: ${valueLen}")
            val value = ArrayList<ValuePresentationPart>(valueLen)
            for (i in 0 until valueLen) {
                value.add(ValuePresentationPart.read(ctx, buffer))
            }
            val hasChildren = readBool(buffer)
            // Any bytes left inside the declared size belong to fields this reader does not know.
            // For example, if the object starts at 100 with size 40 and reading stops at 130, 10
            // bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ValuePropertiesModelBase_Unknown(type, value, hasChildren, unknownId, unknownBytes)
        }


    }

    
}
