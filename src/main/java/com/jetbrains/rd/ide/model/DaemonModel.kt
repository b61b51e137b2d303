/*
 * Groups two argument-less signals and an optional Boolean flag into one bindable model. The
 * companion marshaller serializes the id, then invalidateAll, dropAllHighlighters and isSuspended,
 * and read consumes them in that same order. The public no-argument constructor creates fresh
 * members, while the private one takes members that were already read or cloned. Public getters
 * expose the private members only as ISignal and IOptProperty.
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
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DaemonModel private constructor(
    private val _invalidateAll: RdSignal<Unit>,
    private val _dropAllHighlighters: RdSignal<Unit>,
    private val _isSuspended: RdOptionalProperty<Boolean>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<DaemonModel> {
        override val _type: KClass<DaemonModel> = DaemonModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DaemonModel  {
            // The id is read first and applied through withId once all members are rebuilt.
            val _id = RdId.read(buffer)
            val _invalidateAll = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _dropAllHighlighters = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _isSuspended = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            return DaemonModel(_invalidateAll, _dropAllHighlighters, _isSuspended).withId(_id) as DaemonModel
        }
        
        /**
         * Order must mirror read exactly: id, invalidateAll, dropAllHighlighters, isSuspended.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DaemonModel)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._invalidateAll)
            RdSignal.write(ctx, buffer, value._dropAllHighlighters)
            RdOptionalProperty.write(ctx, buffer, value._isSuspended)
        }
        
        
    }
    //fields
    val invalidateAll : ISignal<Unit> get() = _invalidateAll
    val dropAllHighlighters : ISignal<Unit> get() = _dropAllHighlighters
    val isSuspended : IOptProperty<Boolean> get() = _isSuspended
    //initializer
    init {
        // Runs before the registration block below because init blocks execute in declaration
        // order.
        _isSuspended.optimizeNested = true
    }
    
    init {
        // The names given here are the same field names that print uses.
        bindableChildren.add("invalidateAll" to _invalidateAll)
        bindableChildren.add("dropAllHighlighters" to _dropAllHighlighters)
        bindableChildren.add("isSuspended" to _isSuspended)
    }
    
    //constructor
    constructor() : this(
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DaemonModel (")
        printer.indent {
            print("invalidateAll = "); _invalidateAll.print(printer); println()
            print("dropAllHighlighters = "); _dropAllHighlighters.print(printer); println()
            print("isSuspended = "); _isSuspended.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DaemonModel   {
        // Each member is cloned with deepClonePolymorphic and passed to the private constructor in
        // declaration order.
        return DaemonModel(
            _invalidateAll.deepClonePolymorphic(),
            _dropAllHighlighters.deepClonePolymorphic(),
            _isSuspended.deepClonePolymorphic()
        )
    }
}
