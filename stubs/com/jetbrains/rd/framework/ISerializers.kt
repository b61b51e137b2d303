// Stand-in for the rd library's ISerializers: the registry of marshallers by type id, writing values with their type id and size.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.ISerializersOwner

interface ISerializers {
    fun <T : Any> register(serializer: IMarshaller<T>)
    fun <T> readPolymorphicNullable(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>? = null): T?
    fun <T> writePolymorphicNullable(ctx: SerializationCtx, buffer: AbstractBuffer, value: T?)
    /** Returns false if [owner] had registered here already. */
    fun registerSerializersOwnerOnce(owner: ISerializersOwner): Boolean

    fun <T> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>? = null): T =
        readPolymorphicNullable(ctx, buffer, abstractDeclaration) ?: throw IllegalStateException("Non-null polymorphic value expected")

    fun <T> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = writePolymorphicNullable(ctx, buffer, value)
}
