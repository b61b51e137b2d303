/*
 * RdTerminalSession models one terminal session as a fixed origin plus reactive properties and two
 * byte-list signals, one named input and one named output. The companion marshaller writes the
 * session id, then the origin, then every member in a fixed order, and read rebuilds the session
 * from the same sequence. The init block sets per-member flags and registers each member as a
 * named bindable child. The public constructor starts a session with empty members, and deepClone
 * copies each member.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdTerminalSession private constructor(
  val origin: RdTerminalSessionOrigin,
  private val _title: RdProperty<RdTerminalTitle?>,
  private val _size: RdOptionalProperty<RdTerminalSize>,
  private val _scroll: RdOptionalProperty<Int>,
  private val _shared: RdOptionalProperty<Boolean>,
  private val _closed: RdOptionalProperty<Boolean>,
  private val _outputConnected: RdOptionalProperty<Boolean>,
  private val _portForwardingSession: RdProperty<SessionPortForwarding?>,
  private val _input: RdSignal<List<Byte>>,
  private val _output: RdSignal<List<Byte>>
) : RdBindableBase() {
  //companion
  
  companion object : IMarshaller<RdTerminalSession> {
    override val _type: KClass<RdTerminalSession> = RdTerminalSession::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTerminalSession  {
      // Read order must mirror write exactly. For example, _shared, _closed and _outputConnected
      // all use the Bool marshaller, so swapping two of them would not fail but would quietly
      // exchange their values.
      val _id = RdId.read(buffer)
      val origin = buffer.readEnum<RdTerminalSessionOrigin>()
      val _title = RdProperty.read(ctx, buffer, __RdTerminalTitleNullableSerializer)
      val _size = RdOptionalProperty.read(ctx, buffer, RdTerminalSize)
      val _scroll = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
      val _shared = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _closed = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _outputConnected = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _portForwardingSession = RdProperty.read(ctx, buffer, __SessionPortForwardingNullableSerializer)
      val _input = RdSignal.read(ctx, buffer, __ByteListSerializer)
      val _output = RdSignal.read(ctx, buffer, __ByteListSerializer)
      // withId gives the rebuilt session the id read from the buffer, so it carries the same id
      // that write put on the wire.
      return RdTerminalSession(origin, _title, _size, _scroll, _shared, _closed, _outputConnected, _portForwardingSession, _input, _output).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTerminalSession)  {
      value.rdid.write(buffer)
      buffer.writeEnum(value.origin)
      RdProperty.write(ctx, buffer, value._title)
      RdOptionalProperty.write(ctx, buffer, value._size)
      RdOptionalProperty.write(ctx, buffer, value._scroll)
      RdOptionalProperty.write(ctx, buffer, value._shared)
      RdOptionalProperty.write(ctx, buffer, value._closed)
      RdOptionalProperty.write(ctx, buffer, value._outputConnected)
      RdProperty.write(ctx, buffer, value._portForwardingSession)
      RdSignal.write(ctx, buffer, value._input)
      RdSignal.write(ctx, buffer, value._output)
    }
    
    /**
     * These nullable wrappers let title and portForwardingSession hold null, which is also their
     * starting value in the public constructor. One byte-list serializer is shared by input and
     * output. The read and write methods use these fields only when they are called, not while the
     * companion is being set up.
     */
    private val __RdTerminalTitleNullableSerializer = RdTerminalTitle.nullable()
    private val __SessionPortForwardingNullableSerializer = SessionPortForwarding.nullable()
    private val __ByteListSerializer = FrameworkMarshallers.Byte.list()
  }
  //fields
  val title: IProperty<RdTerminalTitle?> get() = _title
  val size: IOptProperty<RdTerminalSize> get() = _size
  val scroll: IOptProperty<Int> get() = _scroll
  val shared: IOptProperty<Boolean> get() = _shared
  val closed: IOptProperty<Boolean> get() = _closed
  val outputConnected: IOptProperty<Boolean> get() = _outputConnected
  val portForwardingSession: IProperty<SessionPortForwarding?> get() = _portForwardingSession
  val input: IAsyncSignal<List<Byte>> get() = _input
  val output: IAsyncSignal<List<Byte>> get() = _output
  //primary constructor
  init {
    // optimizeNested is set only on the title and the five optional properties, not on
    // portForwardingSession or the signals.
    _title.optimizeNested = true
    _size.optimizeNested = true
    _scroll.optimizeNested = true
    _shared.optimizeNested = true
    _closed.optimizeNested = true
    _outputConnected.optimizeNested = true
    // async is turned on for the five optional properties and both signals, but not for title or
    // portForwardingSession.
    _size.async = true
    _scroll.async = true
    _shared.async = true
    _closed.async = true
    _outputConnected.async = true
    _input.async = true
    _output.async = true
    // Each member is added to bindableChildren under its field name, which is the collection
    // RdBindableBase keeps for the object's children.
    bindableChildren.add("title" to _title)
    bindableChildren.add("size" to _size)
    bindableChildren.add("scroll" to _scroll)
    bindableChildren.add("shared" to _shared)
    bindableChildren.add("closed" to _closed)
    bindableChildren.add("outputConnected" to _outputConnected)
    bindableChildren.add("portForwardingSession" to _portForwardingSession)
    bindableChildren.add("input" to _input)
    bindableChildren.add("output" to _output)
  }
  //secondary constructor
  constructor(
    origin: RdTerminalSessionOrigin
  ) : this(
    origin,
    RdProperty<RdTerminalTitle?>(null, Companion.__RdTerminalTitleNullableSerializer),
    RdOptionalProperty<RdTerminalSize>(RdTerminalSize),
    RdOptionalProperty<Int>(FrameworkMarshallers.Int),
    RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
    RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
    RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
    RdProperty<SessionPortForwarding?>(null, Companion.__SessionPortForwardingNullableSerializer),
    RdSignal<List<Byte>>(Companion.__ByteListSerializer),
    RdSignal<List<Byte>>(Companion.__ByteListSerializer)
  )
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // The output has the header line, then one indented "name = value" line per member in
    // declaration order, then a closing parenthesis.
    printer.println("RdTerminalSession (")
    printer.indent {
      print("origin = "); origin.print(printer); println()
      print("title = "); _title.print(printer); println()
      print("size = "); _size.print(printer); println()
      print("scroll = "); _scroll.print(printer); println()
      print("shared = "); _shared.print(printer); println()
      print("closed = "); _closed.print(printer); println()
      print("outputConnected = "); _outputConnected.print(printer); println()
      print("portForwardingSession = "); _portForwardingSession.print(printer); println()
      print("input = "); _input.print(printer); println()
      print("output = "); _output.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): RdTerminalSession   {
    // The origin enum is passed through as is, and every reactive member is deep-cloned. No withId
    // is applied here, so the clone does not take this session's id from this method.
    return RdTerminalSession(
      origin,
      _title.deepClonePolymorphic(),
      _size.deepClonePolymorphic(),
      _scroll.deepClonePolymorphic(),
      _shared.deepClonePolymorphic(),
      _closed.deepClonePolymorphic(),
      _outputConnected.deepClonePolymorphic(),
      _portForwardingSession.deepClonePolymorphic(),
      _input.deepClonePolymorphic(),
      _output.deepClonePolymorphic()
    )
  }
}
