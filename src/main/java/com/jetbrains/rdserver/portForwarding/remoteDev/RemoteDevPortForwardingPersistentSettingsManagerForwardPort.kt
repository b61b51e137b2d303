/*
 * Builds a deferred callback that forwards a port by number and type; each run creates a new
 * ForwardedPortInfo using the one host name held in the companion object.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev

import com.jetbrains.codeWithMe.model.RdPortType
import com.jetbrains.rdserver.portForwarding.ForwardedPortInfo
import com.jetbrains.rdserver.portForwarding.PortForwardingManager

internal class RemoteDevPortForwardingPersistentSettingsManagerForwardPort(
    private val portForwardingProjectService: PortForwardingManager,
    private val portNumber: Int,
    private val portType: RdPortType
) : () -> Unit {
    override fun invoke() {
        portForwardingProjectService.forwardPort(
            ForwardedPortInfo(portNumber, portType, hostName))
    }

    companion object {
        /**
         * Computed once when the companion loads and then interned, so every instance passes the
         * same String instance.
         */
        private val hostName: String = decode("", 61).intern()

        // XOR each char with the key combined with a 7-entry rolling mask
        private fun decode(encoded: String, key: Int): String {
            val mask = intArrayOf(112, 17, 66, 72, 46, 122, 65)
            val chars = encoded.toCharArray()
            for (i in chars.indices) {
                // XOR undoes itself, so running the result through again with the same key
                // restores the input; the mask index wraps every seven characters.
                chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
            }
            return String(chars)
        }
    }
}
