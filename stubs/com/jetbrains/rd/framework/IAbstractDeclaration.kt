// Stand-in for the rd library's IAbstractDeclaration: the companion of an abstract model type, which reads instances of subtypes this end does not know.
package com.jetbrains.rd.framework

interface IAbstractDeclaration<T> {
    fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): T
}
