// Stand-in for the remote-development protocol setup shared by the backend host and the thin client: a protocol over a loopback socket with the model roots bound the way generated extensions bind.
package host

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IWire
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.ide.model.notifications.NotificationsModel
import com.jetbrains.ide.model.notifications.notificationsModel
import com.jetbrains.rd.ide.model.RunConfigurationModel
import com.jetbrains.rd.ide.model.ShowImplementationsModel
import com.jetbrains.rd.ide.model.TypingAssistModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import kotlin.reflect.KClass

object RdLoopbackProtocol {
    /** The port a command uses when none is given: the setting rd.port (0 takes a free port on the server). */
    @JvmStatic
    fun portSetting(args: List<String>): Int = args.firstOrNull()?.toInt() ?: Integer.getInteger("rd.port", 0)

    @JvmStatic
    fun scheduler(lifetime: Lifetime, name: String): IScheduler = SingleThreadScheduler(lifetime, name)

    @JvmStatic
    fun protocol(name: String, kind: IdKind, scheduler: IScheduler, wire: IWire, lifetime: Lifetime): IProtocol =
        Protocol(name, Serializers(), Identities(kind), scheduler, wire, lifetime)

    /** The model roots both ends bind: each registers its types, then binds under the protocol with an id made from its name. */
    @JvmStatic
    fun showImplementations(protocol: IProtocol): ShowImplementationsModel =
        root(protocol, ShowImplementationsModel::class, "ShowImplementationsModel") { ShowImplementationsModel().also { ShowImplementationsModel.register(protocol.serializers) } }

    @JvmStatic
    fun typingAssist(protocol: IProtocol): TypingAssistModel =
        root(protocol, TypingAssistModel::class, "TypingAssistModel") { TypingAssistModel().also { TypingAssistModel.register(protocol.serializers) } }

    @JvmStatic
    fun runConfigurations(protocol: IProtocol): RunConfigurationModel =
        root(protocol, RunConfigurationModel::class, "RunConfigurationModel") { RunConfigurationModel().also { RunConfigurationModel.register(protocol.serializers) } }

    /** A root made the generated way: the IDE root registers every model's types on the protocol, then the model binds under its name. */
    @JvmStatic
    fun notifications(protocol: IProtocol): NotificationsModel = protocol.notificationsModel

    private fun <T : RdExtBase> root(protocol: IProtocol, clazz: KClass<T>, name: String, create: () -> T): T =
        protocol.getOrCreateExtension(clazz) {
            create().apply {
                identify(protocol.identity, RdId.Null.mix(name))
                bind(protocol.lifetime, protocol, name)
            }
        }
}
