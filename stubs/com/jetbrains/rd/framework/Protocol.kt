// Stand-in for the rd library's Protocol: an end of the connection with its "Protocol" intern root; extensions are created once per class.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdInternRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import kotlin.reflect.KClass

class Protocol(
    override val name: String,
    override val serializers: ISerializers,
    override val identity: IIdentities,
    override val scheduler: IScheduler,
    override val wire: IWire,
    override val lifetime: Lifetime
) : IProtocol {
    private val extensions = LinkedHashMap<KClass<*>, RdExtBase>()
    private val internRoot = RdInternRoot<Any>()

    override val protocol: IProtocol get() = this
    override val location: String get() = name
    override val serializationContext: SerializationCtx = SerializationCtx(serializers, mapOf("Protocol" to internRoot))

    init {
        internRoot.rdid = RdId.Null.mix("ProtocolInternRoot")
        internRoot.bind(lifetime, this, "ProtocolInternRoot")
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : RdExtBase> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T {
        synchronized(extensions) {
            extensions[clazz]?.let { return it as T }
            val ext = create()
            extensions[clazz] = ext
            return ext
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : RdExtBase> tryGetExtension(clazz: KClass<T>): T? = synchronized(extensions) { extensions[clazz] as T? }

    override fun toString(): String = "Protocol($name)"
}
