/*
 * Wraps the fixed initial template data together with reactive channels that the two sides of an
 * rd protocol use while a live template is active. Two optional properties carry frontend build
 * completion and the current hotspot index, and two signals carry termination started from either
 * side. The companion marshaller writes the entity's RdId first, then the initial data, then each
 * reactive member in a fixed order, and read consumes them in that same order. The init blocks
 * register the reactive members as bindable children so they bind with the parent, and deepClone
 * rebuilds the channels while reusing the initial data.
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

/**
 * The private constructor takes ready-made reactive members so that read and deepClone can supply
 * deserialized or cloned ones; the secondary constructor creates fresh ones.
 */
class LiveTemplateInteractiveModel private constructor(
    val initialDataModel: LiveTemplateInitialDataModel,
    private val _finishedFrontendBuild: RdOptionalProperty<Boolean>,
    private val _frontendTemplateTerminated: RdSignal<TemplateTerminationType>,
    private val _currentHotspotIndex: RdOptionalProperty<Int>,
    private val _terminateTemplateFromBackend: RdSignal<TemplateTerminationType>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<LiveTemplateInteractiveModel> {
        override val _type: KClass<LiveTemplateInteractiveModel> = LiveTemplateInteractiveModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveTemplateInteractiveModel  {
            // The identity comes first in the stream because write emits value.rdid before any
            // field, and it is reattached to the new instance through withId.
            val _id = RdId.read(buffer)
            val initialDataModel = LiveTemplateInitialDataModel.read(ctx, buffer)
            val _finishedFrontendBuild = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _frontendTemplateTerminated = RdSignal.read(ctx, buffer, TemplateTerminationType.marshaller)
            val _currentHotspotIndex = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _terminateTemplateFromBackend = RdSignal.read(ctx, buffer, TemplateTerminationType.marshaller)
            return LiveTemplateInteractiveModel(initialDataModel, _finishedFrontendBuild, _frontendTemplateTerminated, _currentHotspotIndex, _terminateTemplateFromBackend).withId(_id)
        }
        
        /**
         * The field order here must match read exactly, including the leading id.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveTemplateInteractiveModel)  {
            value.rdid.write(buffer)
            LiveTemplateInitialDataModel.write(ctx, buffer, value.initialDataModel)
            RdOptionalProperty.write(ctx, buffer, value._finishedFrontendBuild)
            RdSignal.write(ctx, buffer, value._frontendTemplateTerminated)
            RdOptionalProperty.write(ctx, buffer, value._currentHotspotIndex)
            RdSignal.write(ctx, buffer, value._terminateTemplateFromBackend)
        }
        
        
    }
    //fields
    val finishedFrontendBuild: IOptProperty<Boolean> get() = _finishedFrontendBuild
    /**
     * These getters expose the private rd members only through their reactive interface types.
     */
    val frontendTemplateTerminated: ISignal<TemplateTerminationType> get() = _frontendTemplateTerminated
    val currentHotspotIndex: IOptProperty<Int> get() = _currentHotspotIndex
    val terminateTemplateFromBackend: ISignal<TemplateTerminationType> get() = _terminateTemplateFromBackend
    //initializer
    init {
        // Applies only to the two optional properties; the two signals are left unchanged.
        _finishedFrontendBuild.optimizeNested = true
        _currentHotspotIndex.optimizeNested = true
    }
    
    init {
        // Each member is registered under its public property name so that it is bound together
        // with this model.
        bindableChildren.add("finishedFrontendBuild" to _finishedFrontendBuild)
        bindableChildren.add("frontendTemplateTerminated" to _frontendTemplateTerminated)
        bindableChildren.add("currentHotspotIndex" to _currentHotspotIndex)
        bindableChildren.add("terminateTemplateFromBackend" to _terminateTemplateFromBackend)
    }
    
    //secondary constructor
    constructor(
        initialDataModel: LiveTemplateInitialDataModel
    ) : this(
        initialDataModel,
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdSignal<TemplateTerminationType>(TemplateTerminationType.marshaller),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdSignal<TemplateTerminationType>(TemplateTerminationType.marshaller)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LiveTemplateInteractiveModel (")
        printer.indent {
            print("initialDataModel = "); initialDataModel.print(printer); println()
            print("finishedFrontendBuild = "); _finishedFrontendBuild.print(printer); println()
            print("frontendTemplateTerminated = "); _frontendTemplateTerminated.print(printer); println()
            print("currentHotspotIndex = "); _currentHotspotIndex.print(printer); println()
            print("terminateTemplateFromBackend = "); _terminateTemplateFromBackend.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LiveTemplateInteractiveModel   {
        // The initial data is passed by reference because it holds only vals, while each reactive
        // member is cloned so the copy gets channels of its own.
        return LiveTemplateInteractiveModel(
            initialDataModel,
            _finishedFrontendBuild.deepClonePolymorphic(),
            _frontendTemplateTerminated.deepClonePolymorphic(),
            _currentHotspotIndex.deepClonePolymorphic(),
            _terminateTemplateFromBackend.deepClonePolymorphic()
        )
    }
}
