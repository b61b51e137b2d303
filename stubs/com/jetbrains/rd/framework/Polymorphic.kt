// Stand-in for the rd library's Polymorphic: a serializer of any registered type, written with its type id.
package com.jetbrains.rd.framework

class Polymorphic<T> : ISerializer<T> {
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = ctx.serializers.readPolymorphicNullable<Any>(ctx, buffer, null) as T
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = ctx.serializers.writePolymorphicNullable(ctx, buffer, value)
}
