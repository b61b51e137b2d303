/*
 * Defines a bindable rd model for one configurable, keyed by a string id. It holds two nullable
 * component properties, a Boolean modified flag and three signals with no payload. The companion
 * marshaller writes the entity id, the id string and the six members in one fixed order. Its read
 * takes them back in the same order, rebuilds the model through the private constructor and
 * restores the entity id. The init block registers all six members as named bindable children. The
 * public constructor starts the properties at null, null and false.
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
import com.jetbrains.rd.util.string.print
import kotlin.Unit
import kotlin.reflect.KClass

class ConfigurableModel private constructor(
    val id: String,
    private val _topComponentModel: RdProperty<TopComponentModel?>,
    private val _contentComponent: RdProperty<ConfigurableComponent?>,
    private val _isModified: RdProperty<Boolean>,
    private val _checkIsModified: RdSignal<Unit>,
    private val _apply: RdSignal<Unit>,
    private val _reset: RdSignal<Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<ConfigurableModel> {
        override val _type: KClass<ConfigurableModel> = ConfigurableModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ConfigurableModel  {
            // The entity id comes first because write emits rdid first. Every following read must
            // keep write's exact order, or a field would be decoded with another member's
            // marshaller.
            val _id = RdId.read(buffer)
            val id = buffer.readString()
            // The nullable wrappers let these properties carry null, which is the starting value
            // the secondary constructor gives them.
            val _topComponentModel = RdProperty.read(ctx, buffer, __TopComponentModelNullableSerializer)
            val _contentComponent = RdProperty.read(ctx, buffer, __ConfigurableComponentNullableSerializer)
            val _isModified = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _checkIsModified = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _apply = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _reset = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // withId gives the rebuilt instance the entity id that was read, so it matches the
            // instance that was written.
            return ConfigurableModel(id, _topComponentModel, _contentComponent, _isModified, _checkIsModified, _apply, _reset).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConfigurableModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.id)
            RdProperty.write(ctx, buffer, value._topComponentModel)
            RdProperty.write(ctx, buffer, value._contentComponent)
            RdProperty.write(ctx, buffer, value._isModified)
            RdSignal.write(ctx, buffer, value._checkIsModified)
            RdSignal.write(ctx, buffer, value._apply)
            RdSignal.write(ctx, buffer, value._reset)
        }
        
        /**
         * Both read and the secondary constructor use these nullable serializers, so a decoded
         * property and a freshly built one share one marshaller.
         */
        private val __TopComponentModelNullableSerializer = TopComponentModel.nullable()
        private val __ConfigurableComponentNullableSerializer = ConfigurableComponent.nullable()
    }
    //fields
    val topComponentModel: IProperty<TopComponentModel?> get() = _topComponentModel
    /**
     * These getters expose the private members only as IProperty and ISignal. Callers can set
     * values and fire events, but they cannot replace the underlying RdProperty or RdSignal
     * objects.
     */
    val contentComponent: IProperty<ConfigurableComponent?> get() = _contentComponent
    val isModified: IProperty<Boolean> get() = _isModified
    /**
     * The Unit signals carry no payload, so firing one only announces the event.
     */
    val checkIsModified: ISignal<Unit> get() = _checkIsModified
    val apply: ISignal<Unit> get() = _apply
    val reset: ISignal<Unit> get() = _reset
    //initializer
    init {
        // This flag is set before registration, and only on the Boolean property. The two
        // component properties keep the default.
        _isModified.optimizeNested = true
        // Each member is added with a name string, so it is bound as a child when this model is
        // bound. The names match the labels that print uses.
        bindableChildren.add("topComponentModel" to _topComponentModel)
        bindableChildren.add("contentComponent" to _contentComponent)
        bindableChildren.add("isModified" to _isModified)
        bindableChildren.add("checkIsModified" to _checkIsModified)
        bindableChildren.add("apply" to _apply)
        bindableChildren.add("reset" to _reset)
    }
    //secondary constructor
    constructor(
        id: String
    ) : this(
        id,
        RdProperty<TopComponentModel?>(null, __TopComponentModelNullableSerializer),
        RdProperty<ConfigurableComponent?>(null, __ConfigurableComponentNullableSerializer),
        RdProperty(false, FrameworkMarshallers.Bool),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The output looks like "ConfigurableModel (", then one indented "name = value" line per
        // member, then ")". id is printed first, although it is not a bindable child.
        printer.println("ConfigurableModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("topComponentModel = "); _topComponentModel.print(printer); println()
            print("contentComponent = "); _contentComponent.print(printer); println()
            print("isModified = "); _isModified.print(printer); println()
            print("checkIsModified = "); _checkIsModified.print(printer); println()
            print("apply = "); _apply.print(printer); println()
            print("reset = "); _reset.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ConfigurableModel   {
        // The clone keeps the same id string but gets cloned members. withId is not called here,
        // so the source's rd id is not copied.
        return ConfigurableModel(
            id,
            _topComponentModel.deepClonePolymorphic(),
            _contentComponent.deepClonePolymorphic(),
            _isModified.deepClonePolymorphic(),
            _checkIsModified.deepClonePolymorphic(),
            _apply.deepClonePolymorphic(),
            _reset.deepClonePolymorphic()
        )
    }
}
