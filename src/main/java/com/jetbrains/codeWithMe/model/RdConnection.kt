/*
 * Models one relayed connection as a bindable rd node. Two byte-array signals carry payloads
 * toward the client and toward the server, and four Boolean properties track each side's socket
 * EOF plus readiness and closure. The companion marshaller writes the node's id, then each child
 * in a fixed order, then the connection id string, and read takes them back in that same order, so
 * the two methods must change together. The init blocks configure the children and register them
 * by name in bindableChildren, so binding this node reaches them. A connection built locally from
 * just an id starts with every flag false.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so instances come only from the id-only constructor, from
 * read or from deepClone, each of which supplies all six children.
 */
class RdConnection private constructor(
  private val _sendToClient : RdSignal<ByteArray>,
  private val _sendToServer : RdSignal<ByteArray>,
  private val _clientSocketReadEOF : RdProperty<Boolean>,
  private val _hostSocketReadEOF : RdProperty<Boolean>,
  private val _ready : RdProperty<Boolean>,
  private val _closed : RdProperty<Boolean>,
  val connectionId : String
) : RdBindableBase() {
companion object : IMarshaller<RdConnection> {
  override val _type: KClass<RdConnection> = RdConnection::class

  /**
   * Consumes the buffer in exactly the order write produced it; reading a field out of order would
   * misinterpret every following byte.
   */
  override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnection {
    val _id = RdId.read(buffer)
    val _sendToClient = RdSignal.read(ctx, buffer, FrameworkMarshallers.ByteArray)
    val _sendToServer = RdSignal.read(ctx, buffer, FrameworkMarshallers.ByteArray)
    val _clientSocketReadEOF = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
    val _hostSocketReadEOF = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
    val _ready = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
    val _closed = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
    val connectionId = buffer.readString()
    // withId restores the id read first, so the rebuilt node carries the same id the writer sent.
    return RdConnection(_sendToClient, _sendToServer, _clientSocketReadEOF, _hostSocketReadEOF, _ready, _closed, connectionId).withId(_id)
  }

  override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnection)  {
    value.rdid.write(buffer)
    RdSignal.write(ctx, buffer, value._sendToClient)
    RdSignal.write(ctx, buffer, value._sendToServer)
    RdProperty.write(ctx, buffer, value._clientSocketReadEOF)
    RdProperty.write(ctx, buffer, value._hostSocketReadEOF)
    RdProperty.write(ctx, buffer, value._ready)
    RdProperty.write(ctx, buffer, value._closed)
    buffer.writeString(value.connectionId)
  }
}
//fields
val sendToClient : IAsyncSignal<ByteArray> get() = _sendToClient
val sendToServer : IAsyncSignal<ByteArray> get() = _sendToServer
val clientSocketReadEOF : IProperty<Boolean> get() = _clientSocketReadEOF
val hostSocketReadEOF : IProperty<Boolean> get() = _hostSocketReadEOF
val ready : IProperty<Boolean> get() = _ready
val closed : IProperty<Boolean> get() = _closed

//internal api
init {
    // Child settings live in init so they hold on every construction path, including read and
    // deepClone.
    _clientSocketReadEOF.optimizeNested = true
    _hostSocketReadEOF.optimizeNested = true
    _ready.optimizeNested = true
    _closed.optimizeNested = true
}

init {
    // Both signals are marked async to match the IAsyncSignal views exposed above.
    _sendToClient.async = true
    _sendToServer.async = true
}

init {
    // The string keys name each child within this node, and the registration order follows the
    // serialization order.
    bindableChildren.add("sendToClient" to _sendToClient)
    bindableChildren.add("sendToServer" to _sendToServer)
    bindableChildren.add("clientSocketReadEOF" to _clientSocketReadEOF)
    bindableChildren.add("hostSocketReadEOF" to _hostSocketReadEOF)
    bindableChildren.add("ready" to _ready)
    bindableChildren.add("closed" to _closed)
}

//secondary constructor
constructor(
    connectionId : String
) : this(
    RdSignal<ByteArray>(FrameworkMarshallers.ByteArray),
    RdSignal<ByteArray>(FrameworkMarshallers.ByteArray),
    RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
    RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
    RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
    RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
    connectionId
)

override fun print(printer: PrettyPrinter) {
  printer.println("RdConnection (")
  printer.indent {
    print("sendToClient = "); _sendToClient.print(printer); println()
    print("sendToServer = "); _sendToServer.print(printer); println()
    print("clientSocketReadEOF = "); _clientSocketReadEOF.print(printer); println()
    print("hostSocketReadEOF = "); _hostSocketReadEOF.print(printer); println()
    print("ready = "); _ready.print(printer); println()
    print("closed = "); _closed.print(printer); println()
    print("connectionId = "); connectionId.print(printer); println()
  }
  printer.print(")")
}
/**
 * Each child is cloned polymorphically and the same connectionId string is reused; the clone goes
 * through the primary constructor, so the init blocks configure its children again.
 */
override fun deepClone(): RdConnection   {
    return RdConnection(
        _sendToClient.deepClonePolymorphic(),
        _sendToServer.deepClonePolymorphic(),
        _clientSocketReadEOF.deepClonePolymorphic(),
        _hostSocketReadEOF.deepClonePolymorphic(),
        _ready.deepClonePolymorphic(),
        _closed.deepClonePolymorphic(),
        connectionId
    )
}
}
