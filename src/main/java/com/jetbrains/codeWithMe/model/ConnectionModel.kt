/*
 * Defines a bindable rd model for a connection. It holds a signal carrying Terminated values, a
 * nullable session-status property and a nullable Long property for remaining time. The companion
 * marshaller writes the entity id and then the three members in a fixed order. Its read takes them
 * back in that order, rebuilds the model through the private constructor and restores the id. The
 * no-argument constructor starts both properties at null. The init block registers all three
 * members as named bindable children.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ConnectionModel private constructor(
    private val _terminated: RdSignal<Terminated>,
    private val _sessionStatus: RdProperty<CWMSessionStatus?>,
    private val _freeSessionRemainingTimeMs: RdProperty<Long?>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<ConnectionModel> {
        override val _type: KClass<ConnectionModel> = ConnectionModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ConnectionModel  {
            val _id = RdId.read(buffer)
            // Terminated itself is passed as the marshaller, so its companion decodes each value
            // the signal carries. Keep this order in step with write.
            val _terminated = RdSignal.read(ctx, buffer, Terminated)
            val _sessionStatus = RdProperty.read(ctx, buffer, __CWMSessionStatusNullableSerializer)
            val _freeSessionRemainingTimeMs = RdProperty.read(ctx, buffer, __LongNullableSerializer)
            // withId puts back the entity id read at the start, so the rebuilt model matches the
            // written one.
            return ConnectionModel(_terminated, _sessionStatus, _freeSessionRemainingTimeMs).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConnectionModel)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._terminated)
            RdProperty.write(ctx, buffer, value._sessionStatus)
            RdProperty.write(ctx, buffer, value._freeSessionRemainingTimeMs)
        }
        
        /**
         * The session status is reached through its marshaller property and wrapped as nullable.
         * The Long serializer below is wrapped the same way.
         */
        private val __CWMSessionStatusNullableSerializer = CWMSessionStatus.marshaller.nullable()
        private val __LongNullableSerializer = FrameworkMarshallers.Long.nullable()
    }
    //fields
    val terminated: ISignal<Terminated> get() = _terminated
    val sessionStatus: IProperty<CWMSessionStatus?> get() = _sessionStatus
    /**
     * Null is the starting value for this property and for sessionStatus, so readers must handle
     * the case where no value has been set yet.
     */
    val freeSessionRemainingTimeMs: IProperty<Long?> get() = _freeSessionRemainingTimeMs
    //initializer
    init {
        // Both nullable properties get this flag before registration. The terminated signal does
        // not.
        _sessionStatus.optimizeNested = true
        _freeSessionRemainingTimeMs.optimizeNested = true
        // Registration adds each member with its name as a bindable child, so all three are bound
        // when this model binds.
        bindableChildren.add("terminated" to _terminated)
        bindableChildren.add("sessionStatus" to _sessionStatus)
        bindableChildren.add("freeSessionRemainingTimeMs" to _freeSessionRemainingTimeMs)
    }
    //secondary constructor
    constructor(
    ) : this(
        RdSignal<Terminated>(Terminated),
        RdProperty<CWMSessionStatus?>(null, __CWMSessionStatusNullableSerializer),
        RdProperty<Long?>(null, __LongNullableSerializer)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ConnectionModel (")
        printer.indent {
            // Prints each member on its own indented line, between "ConnectionModel (" and ")".
            print("terminated = "); _terminated.print(printer); println()
            print("sessionStatus = "); _sessionStatus.print(printer); println()
            print("freeSessionRemainingTimeMs = "); _freeSessionRemainingTimeMs.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ConnectionModel   {
        // Each member is cloned, but no rd id is carried over, so the copy starts without the
        // source's entity id.
        return ConnectionModel(
            _terminated.deepClonePolymorphic(),
            _sessionStatus.deepClonePolymorphic(),
            _freeSessionRemainingTimeMs.deepClonePolymorphic()
        )
    }
}
