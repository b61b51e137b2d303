// Stand-in for the rd library's IRdWireable: an entity that receives the wire's messages sent to its id.
package com.jetbrains.rd.framework

interface IRdWireable {
    val rdid: RdId
    fun onWireReceived(buffer: AbstractBuffer)
}
