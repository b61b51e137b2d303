/*
 * Groups two rd signals, one carrying FileTransmissionChunk values and one carrying Unit
 * acknowledgements, into a single bindable node. The companion marshaller writes the node's RdId
 * and then both signals, and read restores them in that same order before reattaching the id. Both
 * signals are registered as bindable children, so binding the session binds them too. Outside code
 * reaches them only through the read-only IAsyncSignal views, and the public no-argument
 * constructor creates fresh signals.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class FileTransmissionSession private constructor(
    private val _chunk: RdSignal<FileTransmissionChunk>,
    private val _ack: RdSignal<Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<FileTransmissionSession> {
        override val _type: KClass<FileTransmissionSession> = FileTransmissionSession::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileTransmissionSession  {
            val _id = RdId.read(buffer)
            val _chunk = RdSignal.read(ctx, buffer, FileTransmissionChunk)
            val _ack = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // withId is typed to return the base class, so the cast recovers the concrete session.
            return FileTransmissionSession(_chunk, _ack).withId(_id) as FileTransmissionSession
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileTransmissionSession)  {
            // The id goes first because read takes the RdId before either signal.
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._chunk)
            RdSignal.write(ctx, buffer, value._ack)
        }
        
        
    }
    //fields
    val chunk : IAsyncSignal<FileTransmissionChunk> get() = _chunk
    /**
     * Exposing only IAsyncSignal keeps the concrete RdSignal fields private to this class.
     */
    val ack : IAsyncSignal<Unit> get() = _ack
    //initializer
    init {
        // The names "chunk" and "ack" label the children within the bound hierarchy.
        bindableChildren.add("chunk" to _chunk)
        bindableChildren.add("ack" to _ack)
    }
    
    //primary constructor
    init {
        // Every construction path runs through the primary constructor, including read and
        // deepClone, so both signals are always marked async.
        _chunk.async = true
        _ack.async = true
    }
    //secondary constructor
    constructor() : this(
        RdSignal(FileTransmissionChunk),
        RdSignal(FrameworkMarshallers.Void)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("FileTransmissionSession (")
        printer.indent {
            print("chunk = "); _chunk.print(printer); println()
            print("ack = "); _ack.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileTransmissionSession   {
        // The clone wraps freshly cloned signals; unlike read, no withId is applied, so the copy
        // carries no id from the original.
        return FileTransmissionSession(
            _chunk.deepClonePolymorphic(),
            _ack.deepClonePolymorphic()
        )
    }
}
