// Stand-in for the rd library's IRdDynamic: something placed in a protocol's tree, with a location and a serialization context.
package com.jetbrains.rd.framework

interface IRdDynamic {
    val protocol: IProtocol?
    val serializationContext: SerializationCtx
    val location: String
}
