/*
 * Defines a session object for remote settings that can be sent over the rd protocol and bound
 * into a reactive model tree. It holds a fixed list of host settings, two boolean properties,
 * three payload-free signals and a map from string keys to ConfigurableModel. The companion
 * marshaller writes the object id and then each member in a fixed order, and read rebuilds the
 * object in that same order. The init blocks register the reactive members as named bindable
 * children. The public constructor creates fresh members, with both booleans starting at false.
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
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RemoteSettingsSession private constructor(
    val allHostSettings: List<ConfigurableInfo>,
    private val _plannedToDispose: RdProperty<Boolean>,
    private val _canBeDisposed: RdProperty<Boolean>,
    private val _show: RdSignal<Unit>,
    private val _apply: RdSignal<Unit>,
    private val _cancel: RdSignal<Unit>,
    private val _configurablesModels: RdMap<String, ConfigurableModel>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RemoteSettingsSession> {
        override val _type: KClass<RemoteSettingsSession> = RemoteSettingsSession::class
        
        /**
         * Fields are consumed in exactly the order write emits them: id, host settings list,
         * plannedToDispose, canBeDisposed, show, apply, cancel, configurablesModels. Reordering
         * either side without the other makes every later field decode from the wrong bytes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteSettingsSession {
            val id = RdId.read(buffer)
            // allHostSettings is read as a plain list, so unlike the other members it is not a
            // reactive child and is never registered in bindableChildren.
            val allHostSettings = buffer.readList { ConfigurableInfo.read(ctx, buffer) }
            val plannedToDispose = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val canBeDisposed = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val show = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val apply = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val cancel = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val configurablesModels = RdMap.read(ctx, buffer, FrameworkMarshallers.String, ConfigurableModel)
            // withId gives the rebuilt object the identity the sender wrote, so both sides refer
            // to the same id.
            return RemoteSettingsSession(allHostSettings, plannedToDispose, canBeDisposed, show, apply, cancel, configurablesModels).withId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteSettingsSession)  {
            // The id goes first because read calls RdId.read before any other field.
            value.rdid.write(buffer)
            buffer.writeList(value.allHostSettings) { v -> ConfigurableInfo.write(ctx, buffer, v) }
            RdProperty.write(ctx, buffer, value._plannedToDispose)
            RdProperty.write(ctx, buffer, value._canBeDisposed)
            RdSignal.write(ctx, buffer, value._show)
            RdSignal.write(ctx, buffer, value._apply)
            RdSignal.write(ctx, buffer, value._cancel)
            RdMap.write(ctx, buffer, value._configurablesModels)
        }
    }
    //fields
    val plannedToDispose: IProperty<Boolean> get() = _plannedToDispose
    val canBeDisposed: IProperty<Boolean> get() = _canBeDisposed
    val show: ISignal<Unit> get() = _show
    val apply: ISignal<Unit> get() = _apply
    val cancel: ISignal<Unit> get() = _cancel
    val configurablesModels: IMutableViewableMap<String, ConfigurableModel> get() = _configurablesModels
    //initializer
    init {
        // Only the two boolean properties get optimizeNested; the signals and the map keep their
        // defaults.
        _plannedToDispose.optimizeNested = true
        _canBeDisposed.optimizeNested = true
    }
    
    init {
        // Each reactive member is registered under a string name, and those names are the keys it
        // is listed under in its parent's bindableChildren. Only the six reactive members are
        // added; allHostSettings is left out.
        bindableChildren.add("plannedToDispose" to _plannedToDispose)
        bindableChildren.add("canBeDisposed" to _canBeDisposed)
        bindableChildren.add("show" to _show)
        bindableChildren.add("apply" to _apply)
        bindableChildren.add("cancel" to _cancel)
        bindableChildren.add("configurablesModels" to _configurablesModels)
    }
    
    //secondary constructor
    constructor(
        allHostSettings: List<ConfigurableInfo>
    ) : this(
        allHostSettings,
        RdProperty(false, FrameworkMarshallers.Bool),
        RdProperty(false, FrameworkMarshallers.Bool),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdMap<String, ConfigurableModel>(FrameworkMarshallers.String, ConfigurableModel)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RemoteSettingsSession (")
        printer.indent {
            // Lines are printed inside the indent block, so each member shows on its own indented
            // line between the opening "RemoteSettingsSession (" and the closing ")".
            print("allHostSettings = "); allHostSettings.print(printer); println()
            print("plannedToDispose = "); _plannedToDispose.print(printer); println()
            print("canBeDisposed = "); _canBeDisposed.print(printer); println()
            print("show = "); _show.print(printer); println()
            print("apply = "); _apply.print(printer); println()
            print("cancel = "); _cancel.print(printer); println()
            print("configurablesModels = "); _configurablesModels.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RemoteSettingsSession   {
        // Each reactive member is deep-cloned polymorphically, but allHostSettings is passed as
        // the same list reference. No withId call is made here, so the clone does not take this
        // object's rdid.
        return RemoteSettingsSession(
            allHostSettings,
            _plannedToDispose.deepClonePolymorphic(),
            _canBeDisposed.deepClonePolymorphic(),
            _show.deepClonePolymorphic(),
            _apply.deepClonePolymorphic(),
            _cancel.deepClonePolymorphic(),
            _configurablesModels.deepClonePolymorphic()
        )
    }
}
