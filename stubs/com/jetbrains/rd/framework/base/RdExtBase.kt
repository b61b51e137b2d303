// Stand-in for the rd library's RdExtBase: the root of a model tree, bound directly to a protocol under a fixed name on both ends.
package com.jetbrains.rd.framework.base

abstract class RdExtBase : RdBindableBase() {
    abstract val serializersOwner: ISerializersOwner
    abstract val serializationHash: Long
}
