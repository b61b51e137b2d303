/*
 * Groups a highlighting daemon's reactive state into one bindable rd object: its state,
 * highlighting progress, a message, a heavy-process type and highlighting settings, plus two
 * payload-less signals, restart and invalidateAll. The companion marshaller writes the rdid and
 * then the seven children in a fixed order, and read must consume them in exactly that order for
 * the wire format to line up. The public constructor creates unset optional properties,
 * null-valued nullable properties and Void signals. The init blocks then register every child
 * under its name so the children bind with this object, and print and deepClone walk the children
 * in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Unit
import kotlin.reflect.KClass

class RdDaemonModel private constructor(
    private val _state: RdOptionalProperty<BackendDaemonStateEnum>,
    private val _highlightingProgressState: RdOptionalProperty<BackendHighlightingProgressStateEnum>,
    private val _message: RdProperty<String?>,
    private val _heavyProcessType: RdProperty<HeavyProcessTypeModel?>,
    private val _settings: RdOptionalProperty<HighlightingSettingsModel>,
    private val _restart: RdSignal<Unit>,
    private val _invalidateAll: RdSignal<Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdDaemonModel> {
        override val _type: KClass<RdDaemonModel> = RdDaemonModel::class
        
        /**
         * Built once and shared by read and by the no-argument constructor, so message uses the
         * same nullable string serializer whichever way the object is made.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        /**
         * Shared in the same way for heavyProcessType, wrapping the model's own marshaller so that
         * null can be sent.
         */
        private val __HeavyProcessTypeModelNullableSerializer = HeavyProcessTypeModel.marshaller.nullable()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDaemonModel  {
            val _id = RdId.read(buffer)
            // The order here mirrors write: state, progress state, message, heavy process,
            // settings, then the two signals; moving one line would shift every later field.
            val _state = RdOptionalProperty.read(ctx, buffer, BackendDaemonStateEnum.marshaller)
            val _highlightingProgressState = RdOptionalProperty.read(ctx, buffer, BackendHighlightingProgressStateEnum.marshaller)
            val _message = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _heavyProcessType = RdProperty.read(ctx, buffer, __HeavyProcessTypeModelNullableSerializer)
            // The settings type's companion object is passed directly as the serializer, whereas
            // the enums pass their marshaller property.
            val _settings = RdOptionalProperty.read(ctx, buffer, HighlightingSettingsModel)
            // Both signals carry only Unit, so they use the Void marshaller.
            val _restart = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _invalidateAll = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // withId restores the rdid read first, so the rebuilt model keeps the identity it was
            // written with.
            return RdDaemonModel(_state, _highlightingProgressState, _message, _heavyProcessType, _settings, _restart, _invalidateAll).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDaemonModel)  {
            // The rdid goes first because read takes it before any child.
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._state)
            RdOptionalProperty.write(ctx, buffer, value._highlightingProgressState)
            RdProperty.write(ctx, buffer, value._message)
            RdProperty.write(ctx, buffer, value._heavyProcessType)
            RdOptionalProperty.write(ctx, buffer, value._settings)
            RdSignal.write(ctx, buffer, value._restart)
            RdSignal.write(ctx, buffer, value._invalidateAll)
        }
        
        
    }
    //fields
    val state: IOptProperty<BackendDaemonStateEnum> get() = _state
    val highlightingProgressState: IOptProperty<BackendHighlightingProgressStateEnum> get() = _highlightingProgressState
    val message: IProperty<String?> get() = _message
    val heavyProcessType: IProperty<HeavyProcessTypeModel?> get() = _heavyProcessType
    val settings: IOptProperty<HighlightingSettingsModel> get() = _settings
    val restart: ISignal<Unit> get() = _restart
    val invalidateAll: ISignal<Unit> get() = _invalidateAll
    //initializer
    init {
        // Only the five properties get optimizeNested; the two signals are left unchanged.
        _state.optimizeNested = true
        _highlightingProgressState.optimizeNested = true
        _message.optimizeNested = true
        _heavyProcessType.optimizeNested = true
        _settings.optimizeNested = true
    }
    
    init {
        // Each child is added as a name-and-object pair, so binding this model also binds all
        // seven children.
        bindableChildren.add("state" to _state)
        bindableChildren.add("highlightingProgressState" to _highlightingProgressState)
        bindableChildren.add("message" to _message)
        bindableChildren.add("heavyProcessType" to _heavyProcessType)
        bindableChildren.add("settings" to _settings)
        bindableChildren.add("restart" to _restart)
        bindableChildren.add("invalidateAll" to _invalidateAll)
    }
    
    //secondary constructor
    constructor() : this(
        RdOptionalProperty(BackendDaemonStateEnum.marshaller),
        RdOptionalProperty(BackendHighlightingProgressStateEnum.marshaller),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdProperty<HeavyProcessTypeModel?>(null, __HeavyProcessTypeModelNullableSerializer),
        RdOptionalProperty(HighlightingSettingsModel),
        RdSignal(FrameworkMarshallers.Void),
        RdSignal(FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdDaemonModel (")
        printer.indent {
            print("state = "); _state.print(printer); println()
            print("highlightingProgressState = "); _highlightingProgressState.print(printer); println()
            print("message = "); _message.print(printer); println()
            print("heavyProcessType = "); _heavyProcessType.print(printer); println()
            print("settings = "); _settings.print(printer); println()
            print("restart = "); _restart.print(printer); println()
            print("invalidateAll = "); _invalidateAll.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdDaemonModel   {
        // Arguments follow the primary constructor's parameter order, and each child is
        // deep-cloned; the new model is not given the original rdid here.
        return RdDaemonModel(
            _state.deepClonePolymorphic(),
            _highlightingProgressState.deepClonePolymorphic(),
            _message.deepClonePolymorphic(),
            _heavyProcessType.deepClonePolymorphic(),
            _settings.deepClonePolymorphic(),
            _restart.deepClonePolymorphic(),
            _invalidateAll.deepClonePolymorphic()
        )
    }
}
