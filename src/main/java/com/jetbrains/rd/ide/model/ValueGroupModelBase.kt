/*
 * Concrete, subclassable entity type that adds an optional comment to the name and children call
 * of ValueEntityModelBase. Its companion serves as the marshaller for this exact type and as the
 * abstract declaration for subtypes it does not recognize. read and write use one field order: id,
 * name, call, then a nullable comment. readUnknownInstance parses the known fields and keeps any
 * remaining bytes for a ValueGroupModelBase_Unknown. Printing lists all three fields, and
 * deepClone rebuilds the object with a deep-cloned call.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The protected primary constructor takes an existing call so that deserialization and subclasses
 * can supply one; other code uses the secondary constructor, which creates a new call.
 */
open class ValueGroupModelBase protected constructor(
    val comment: String?,
    name: String,
    _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>
) : ValueEntityModelBase(name, _computeChildren) {
    //constructor
    constructor(comment: String?, name: String) : this(comment, name, RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>(AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer))
    
    companion object : IMarshaller<ValueGroupModelBase>, IAbstractDeclaration<ValueGroupModelBase> {
        override val _type: KClass<ValueGroupModelBase> = ValueGroupModelBase::class
        private val __ValueEntityModelBaseListSerializer = list(AbstractPolymorphic(ValueEntityModelBase))
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValueGroupModelBase  {
            val _id = RdId.read(buffer)
            val name = buffer.readString()
            val _computeChildren = RdCall.read(ctx, buffer, AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer)
            // A presence flag comes before the comment: false means null, and no string follows
            // it.
            val comment = if (buffer.readBoolean()) buffer.readString() else null
            // withId puts the id read first onto the new object.
            return ValueGroupModelBase(comment, name, _computeChildren).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValueGroupModelBase)  {
            value.rdid.write(buffer)
            buffer.writeString(value.name)
            RdCall.write(ctx, buffer,  value._computeChildren)
            // writeNullable writes the flag that the readBoolean check in read expects, then
            // writes the string only when comment is non-null.
            buffer.writeNullable(value.comment) { buffer.writeString(it) }
        }
        
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ValueGroupModelBase  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val comment = if (buffer.readBoolean()) buffer.readString() else null
            val name = buffer.readString()
            val _computeChildren = RdCall.read(ctx, buffer, AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer)
            // Any bytes left within size after the known fields belong to the unrecognized
            // subtype; for example, start 0, size 50 and position 32 leave 18 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ValueGroupModelBase_Unknown(comment, name, _computeChildren, unknownId, unknownBytes).withId(_id)
        }
        
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ValueGroupModelBase (")
        printer.indent {
            print("comment = "); comment.print(printer); println()
            print("name = "); name.print(printer); println()
            print("computeChildren = "); _computeChildren.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ValueGroupModelBase   {
        return ValueGroupModelBase(comment, name, _computeChildren.deepClonePolymorphic())
    }
}
