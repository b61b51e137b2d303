/*
 * Holds a reactive model of one optional projected view and two boolean signals, registered as
 * bindable children so the rd framework can keep them in sync with the other side of the protocol.
 * The companion marshaller writes the entity id and then the three members in a fixed order, and
 * read consumes them in that same order before restoring the id. The public no-argument
 * constructor builds fresh, empty members. The private constructor is used by read and deepClone
 * to wrap members that already exist. Public getters expose the members only through the read-side
 * IOptProperty and ISignal interfaces.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeProjectorView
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

class TopComponentControllerModel private constructor(
    private val _projectedTopLeftComponent: RdOptionalProperty<BeProjectorView>,
    private val _showProgress: RdSignal<Boolean>,
    private val _showProject: RdSignal<Boolean>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<TopComponentControllerModel> {
        override val _type: KClass<TopComponentControllerModel> = TopComponentControllerModel::class
        
        /**
         * The unchecked cast treats BeProjectorView's companion as its marshaller; reading must
         * follow exactly the order used in write, or later fields would be decoded from the wrong
         * bytes.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TopComponentControllerModel  {
            val id = RdId.read(buffer)
            val projectedTopLeftComponent = RdOptionalProperty.read(ctx, buffer, BeProjectorView as IMarshaller<BeProjectorView>)
            val showProgress = RdSignal.read(ctx, buffer, FrameworkMarshallers.Bool)
            val showProject = RdSignal.read(ctx, buffer, FrameworkMarshallers.Bool)
            // withId attaches the id that was read first, so the rebuilt model keeps the identity
            // it was written with.
            return TopComponentControllerModel(projectedTopLeftComponent, showProgress, showProject).withId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TopComponentControllerModel) {
            // The id is written before any member because read expects it first.
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._projectedTopLeftComponent)
            RdSignal.write(ctx, buffer, value._showProgress)
            RdSignal.write(ctx, buffer, value._showProject)
        }
    }
    //fields
    val projectedTopLeftComponent: IOptProperty<BeProjectorView> get() = _projectedTopLeftComponent
    val showProgress: ISignal<Boolean> get() = _showProgress
    val showProject: ISignal<Boolean> get() = _showProject
    //initializer
    init {
        // The names given here label each child for the framework, for example in identity and
        // logging, and binding this model carries over to every child added here.
        bindableChildren.add("projectedTopLeftComponent" to _projectedTopLeftComponent)
        bindableChildren.add("showProgress" to _showProgress)
        bindableChildren.add("showProject" to _showProject)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdOptionalProperty<BeProjectorView>(BeProjectorView as IMarshaller<BeProjectorView>),
        RdSignal<Boolean>(FrameworkMarshallers.Bool),
        RdSignal<Boolean>(FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TopComponentControllerModel (")
        printer.indent {
            print("projectedTopLeftComponent = "); _projectedTopLeftComponent.print(printer); println()
            print("showProgress = "); _showProgress.print(printer); println()
            print("showProject = "); _showProject.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TopComponentControllerModel  {
        // The copy is built from deep-cloned children through the private constructor; unlike
        // read, no id is attached here.
        return TopComponentControllerModel(
            _projectedTopLeftComponent.deepClonePolymorphic(),
            _showProgress.deepClonePolymorphic(),
            _showProject.deepClonePolymorphic()
        )
    }
}
