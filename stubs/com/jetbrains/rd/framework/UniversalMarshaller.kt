// Stand-in for the rd library's UniversalMarshaller: a marshaller made of a reader and a writer function.
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

open class UniversalMarshaller<T : Any>(
    override val _type: KClass<*>,
    val reader: (SerializationCtx, AbstractBuffer) -> T,
    val writer: (SerializationCtx, AbstractBuffer, T) -> Unit,
    val predefinedId: Int? = null
) : IMarshaller<T> {
    /** For callers that pass the writer as a trailing lambda. */
    constructor(_type: KClass<*>, reader: (SerializationCtx, AbstractBuffer) -> T, writer: (SerializationCtx, AbstractBuffer, T) -> Unit) :
        this(_type, reader, writer, null)

    override val id: RdId get() = predefinedId?.let { RdId(it.toLong()) } ?: super.id
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = reader(ctx, buffer)
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = writer(ctx, buffer, value)
}
