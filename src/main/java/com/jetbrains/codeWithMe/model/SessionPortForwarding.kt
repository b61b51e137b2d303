/*
 * Models the ports offered for forwarding during a session: a reactive map from Int keys to
 * PortForwardingSuggestion values, plus a signal that carries no payload and marks the session's
 * end. The companion marshaller writes the id, then the map, then the signal, and read restores
 * them in that order. The init block registers both members as bindable children, whichever
 * constructor was used. The no-arg constructor starts with an empty map and a fresh signal.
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
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.Unit
import kotlin.reflect.KClass

/*
 * Ports offered for forwarding during a session
 */

class SessionPortForwarding private constructor(
  private val _availablePorts: RdMap<Int, PortForwardingSuggestion>,
  private val _sessionEnded: RdSignal<Unit>,
) : RdBindableBase() {
  companion object : IMarshaller<SessionPortForwarding> {
    override val _type: KClass<SessionPortForwarding> = SessionPortForwarding::class

    @Suppress("UNCHECKED_CAST")
    override fun read(
      ctx: SerializationCtx,
      buffer: AbstractBuffer,
    ): SessionPortForwarding {
      val _id = RdId.read(buffer)
      // The key marshaller is Int and the value marshaller is the PortForwardingSuggestion
      // companion. The no-arg constructor passes the same pair, so maps created locally and maps
      // read from a buffer serialize entries the same way.
      val _availablePorts = RdMap.read(ctx, buffer, FrameworkMarshallers.Int, PortForwardingSuggestion)
      // The Void marshaller matches the signal's Unit type, so firing it sends no data.
      val _sessionEnded = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      return SessionPortForwarding(_availablePorts, _sessionEnded).withId(_id)
    }

    override fun write(
      ctx: SerializationCtx,
      buffer: AbstractBuffer,
      `value`: SessionPortForwarding,
    ) {
      // The id goes first, then the map and the signal, which is the order read expects.
      value.rdid.write(buffer)
      RdMap.write(ctx, buffer, value._availablePorts)
      RdSignal.write(ctx, buffer, value._sessionEnded)
    }
  }
  //fields
  val availablePorts: IMutableViewableMap<Int, PortForwardingSuggestion>
    get() = _availablePorts
  /**
   * The signal is exposed only as ISignal, and callers fire it with Unit.
   */
  val sessionEnded: ISignal<Unit>
    get() = _sessionEnded
  //initializer
  init {
    // With both members registered, binding this object also binds the map and the signal under
    // these names.
    bindableChildren.add("availablePorts" to _availablePorts)
    bindableChildren.add("sessionEnded" to _sessionEnded)
  }

  constructor() : this(
    RdMap<Int, PortForwardingSuggestion>(
      FrameworkMarshallers.Int,
      PortForwardingSuggestion,
    ),
    RdSignal(FrameworkMarshallers.Void),
  )

  override fun print(printer: PrettyPrinter) {
    printer.println("SessionPortForwarding (")
    printer.indent {
      print("availablePorts = ")
      _availablePorts.print(printer)
      println()
      print("sessionEnded = ")
      _sessionEnded.print(printer)
      println()
    }
    printer.print(")")
  }

  /**
   * The map and the signal are cloned, not shared, and the private constructor's init registers
   * the clones as children of the new object.
   */
  override fun deepClone(): SessionPortForwarding =
    SessionPortForwarding(
      _availablePorts.deepClonePolymorphic(),
      _sessionEnded.deepClonePolymorphic(),
    )
}
