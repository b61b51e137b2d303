// Stand-in for the rd library's IMarshaller: a serializer of one class, known to the serializers under a type id made from its class name.
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

interface IMarshaller<T : Any> : ISerializer<T> {
    val _type: KClass<*>
    val id: RdId get() = RdId.Null.mix(_type.qualifiedName ?: _type.java.name)
}
