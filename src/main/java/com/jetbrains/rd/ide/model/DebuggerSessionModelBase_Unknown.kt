/*
 * Stands in for a DebuggerSessionModelBase whose concrete subtype is not recognised, keeping its
 * type id and the payload bytes that could not be interpreted. The companion can only write such
 * an instance: it emits the rd id, the suspend-context property and the debugger-action signal,
 * then the kept bytes, while read always throws. The secondary constructor builds fresh reactive
 * members around the id and bytes. print shows only the two base members, and deepClone copies
 * them along with the unknown id and bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.NotImplementedError
import kotlin.reflect.KClass

/**
 * Unknown subclass of DebuggerSessionModelBase
 */
class DebuggerSessionModelBase_Unknown(
    _suspendContext: RdProperty<SuspendContextModelBase?>,
    _debuggerAction: RdSignal<DebuggerActionModelBase>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : DebuggerSessionModelBase(
    _suspendContext,
    _debuggerAction
), IUnknownInstance {
    companion object : IMarshaller<DebuggerSessionModelBase_Unknown> {
        override val _type: KClass<DebuggerSessionModelBase_Unknown> = DebuggerSessionModelBase_Unknown::class
        
        /**
         * Serializer for the nullable suspend context, so the property can hold any polymorphic
         * SuspendContextModelBase or null; the secondary constructor uses it when it builds the
         * property.
         */
        private val __SuspendContextModelBaseNullableSerializer: ISerializer<SuspendContextModelBase?> = AbstractPolymorphic(SuspendContextModelBase).nullable()
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DebuggerSessionModelBase_Unknown  {
            // Instances of this class are not meant to come from this marshaller, so any call ends
            // in NotImplementedError.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DebuggerSessionModelBase_Unknown)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._suspendContext)
            RdSignal.write(ctx, buffer, value._debuggerAction)
            // The preserved bytes go last, after the known fields, so the unrecognised remainder
            // is emitted unchanged.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //secondary constructor
    // emulated polymorphic `constructor`
    constructor(
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
    RdProperty<SuspendContextModelBase?>(null, __SuspendContextModelBaseNullableSerializer),
    RdSignal<DebuggerActionModelBase>(AbstractPolymorphic<DebuggerActionModelBase>(DebuggerActionModelBase)),
    unknownId,
    unknownBytes
    ) 
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DebuggerSessionModelBase_Unknown (")
        printer.indent {
            print("suspendContext = "); _suspendContext.print(printer); println()
            // Neither unknownId nor unknownBytes is printed, so two instances that differ only in
            // their payload print the same.
            print("debuggerAction = "); _debuggerAction.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DebuggerSessionModelBase_Unknown   {
        // Only the property and signal are deep-cloned; unknownBytes is passed as the same array
        // reference, so the clone and the original share one array.
        return DebuggerSessionModelBase_Unknown(
            _suspendContext.deepClonePolymorphic(),
            _debuggerAction.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
