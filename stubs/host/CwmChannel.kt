// Stand-in for the remote-development session channel between the backend and a guest's thin client: the join call, the guest's requests and the host's events, bound under the protocol by name.
package host

import com.jetbrains.codeWithMe.model.RemoteControlGuestJoinRequest
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal

object CwmChannel {
    /** A guest asks to join; the backend answers with the acceptance's name ([answer], set before the call is bound, so no request comes first). */
    @JvmStatic
    fun join(protocol: IProtocol, answer: ((RemoteControlGuestJoinRequest) -> String)? = null): RdCall<RemoteControlGuestJoinRequest, String> =
        bound(protocol, "cwm.join", RdCall(RemoteControlGuestJoinRequest, FrameworkMarshallers.String).apply { answer?.let { set(it) } })

    /** A guest's request as tab-separated fields: client id, verb, arguments; the backend answers with what the guest sees ([answer], set before binding). */
    @JvmStatic
    fun request(protocol: IProtocol, answer: ((String) -> String)? = null): RdCall<String, String> =
        bound(protocol, "cwm.request", RdCall(FrameworkMarshallers.String, FrameworkMarshallers.String).apply { answer?.let { set(it) } })

    /** What the host does that the guests may follow. */
    @JvmStatic
    fun hostEvents(protocol: IProtocol): RdSignal<String> = bound(protocol, "cwm.hostEvents", RdSignal(FrameworkMarshallers.String))

    private fun <T : RdBindableBase> bound(protocol: IProtocol, name: String, entity: T): T = entity.apply {
        identify(protocol.identity, RdId.Null.mix(name))
        bind(protocol.lifetime, protocol, name)
    }
}
