// Stand-in for the rd library's SerializationCtx: the serializers and the intern roots (by scope name) in force for a value.
package com.jetbrains.rd.framework

data class SerializationCtx(
    val serializers: ISerializers,
    val internRoots: Map<String, IInternRoot<Any>> = emptyMap()
)
