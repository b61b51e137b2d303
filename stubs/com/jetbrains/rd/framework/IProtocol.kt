// Stand-in for the rd library's IProtocol: one end of a connection, holding serializers, id allocation, the scheduler, the wire and the bound extensions.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import kotlin.reflect.KClass

interface IProtocol : IRdDynamic {
    val name: String
    val serializers: ISerializers
    val identity: IIdentities
    val scheduler: IScheduler
    val wire: IWire
    val lifetime: Lifetime

    fun <T : RdExtBase> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T
    fun <T : RdExtBase> tryGetExtension(clazz: KClass<T>): T?
}
