// Stand-in for the rd library's AbstractPolymorphic: a serializer of an abstract type that writes its values with their type id.
package com.jetbrains.rd.framework

class AbstractPolymorphic<T : Any>(val declaration: IAbstractDeclaration<T>) : ISerializer<T> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = ctx.serializers.readPolymorphic(ctx, buffer, declaration)
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = ctx.serializers.writePolymorphic(ctx, buffer, value)
}
