/*
 * Holds a ValueGroupModelBase subtype whose concrete type id is not registered on this side. It
 * keeps the decoded comment, name and computeChildren call, plus the rest of the payload as raw
 * bytes, so the object can be written back unchanged. The companion marshaller only writes: its
 * read always throws. print and deepClone work on the known fields.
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

class ValueGroupModelBase_Unknown (
    comment: String?,
    name: String,
    _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ValueGroupModelBase (comment, name, _computeChildren), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<ValueGroupModelBase_Unknown> {
        override val _type: KClass<ValueGroupModelBase_Unknown> = ValueGroupModelBase_Unknown::class
        
        /**
         * Serializer for the list result of computeChildren; the secondary constructor uses it to
         * build a fresh call when none is supplied.
         */
        private val __ValueEntityModelBaseListSerializer = AbstractPolymorphic(ValueEntityModelBase).list()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValueGroupModelBase_Unknown  {
            // An unknown instance cannot be rebuilt here because this marshaller is given no
            // payload size to split the known fields from the trailing bytes.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * Emits the id first, then the fields, then appends unknownBytes with no length prefix, so
         * the reader must know the total size from elsewhere.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValueGroupModelBase_Unknown)  {
            value.rdid.write(buffer)
            // writeNullable puts a presence flag before the string, and a null comment writes only
            // that flag.
            buffer.writeNullable(value.comment) { buffer.writeString(it) }
            buffer.writeString(value.name)
            RdCall.write(ctx, buffer, value._computeChildren)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    
    //secondary constructor
    constructor(
        comment: String?,
        name: String,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        comment,
        name,
        RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>(AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer),
        unknownId,
        unknownBytes
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ValueGroupModelBase_Unknown (")
        printer.indent {
            print("comment = "); comment.print(printer); println()
            print("name = "); name.print(printer); println()
            // unknownId and unknownBytes are left out of the printed form.
            print("computeChildren = "); _computeChildren.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ValueGroupModelBase_Unknown   {
        // Only the call is cloned; the clone receives the same unknownBytes array reference, so
        // both objects share one buffer.
        return ValueGroupModelBase_Unknown(
            comment,
            name,
            _computeChildren.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
