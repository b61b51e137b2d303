/*
 * Describes a model with two optional properties: a projected view and a nested
 * TopComponentControllerModel. The companion serializes the entity id and then both properties in
 * a fixed order, and read reverses that order and restores the id. The nested model is marshalled
 * by its own companion, so writing this model also writes the controller model's id and members
 * when that property holds a value. Both properties are registered as bindable children, so
 * binding this model carries over to them. deepClone copies both properties polymorphically,
 * nested contents included.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeProjectorView
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class TopComponentModel private constructor(
    private val _topComponent: RdOptionalProperty<BeProjectorView>,
    private val _topComponentControllerModel: RdOptionalProperty<TopComponentControllerModel>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<TopComponentModel> {
        override val _type: KClass<TopComponentModel> = TopComponentModel::class
        
        /**
         * Both companion objects are cast to marshallers of their own types; the cast has no
         * effect at runtime.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TopComponentModel  {
            val id = RdId.read(buffer)
            val topComponent = RdOptionalProperty.read(ctx, buffer, BeProjectorView as IMarshaller<BeProjectorView>)
            // This must be read after topComponent, matching the order in write, or the buffer
            // would be misread.
            val topComponentControllerModel = RdOptionalProperty.read(ctx, buffer, TopComponentControllerModel as IMarshaller<TopComponentControllerModel>)
            return TopComponentModel(topComponent, topComponentControllerModel).withId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TopComponentModel) {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._topComponent)
            RdOptionalProperty.write(ctx, buffer, value._topComponentControllerModel)
        }
    }
    //fields
    val topComponent: IOptProperty<BeProjectorView> get() = _topComponent
    val topComponentControllerModel: IOptProperty<TopComponentControllerModel> get() = _topComponentControllerModel
    //initializer
    init {
        // Registration order matches the constructor order; each name labels its property as a
        // child of this model.
        bindableChildren.add("topComponent" to _topComponent)
        bindableChildren.add("topComponentControllerModel" to _topComponentControllerModel)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdOptionalProperty<BeProjectorView>(BeProjectorView as IMarshaller<BeProjectorView>),
        RdOptionalProperty<TopComponentControllerModel>(TopComponentControllerModel as IMarshaller<TopComponentControllerModel>)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TopComponentModel (")
        printer.indent {
            print("topComponent = "); _topComponent.print(printer); println()
            print("topComponentControllerModel = "); _topComponentControllerModel.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TopComponentModel  {
        // Unlike read, the clone gets no id, so it is a separate, unbound copy.
        return TopComponentModel(
            _topComponent.deepClonePolymorphic(),
            _topComponentControllerModel.deepClonePolymorphic()
        )
    }
}
