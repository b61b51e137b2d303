/*
 * Holds three nullable sizes of a UI component: minimum, maximum and preferred. Each size is an
 * RdProperty of DimensionModel that starts at null and is registered as a bindable child. The
 * companion marshaller writes the id and then the three properties in a fixed order. read must
 * consume them in exactly that order, or values land in the wrong property. deepClone copies each
 * property into a new instance, and print lists them for debugging.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ComponentPropertiesModel private constructor(
    private val _minimumSize: RdProperty<DimensionModel?>,
    private val _maximumSize: RdProperty<DimensionModel?>,
    private val _preferredSize: RdProperty<DimensionModel?>
) : RdBindableBase() {

    val minimumSize: IProperty<DimensionModel?> get() = _minimumSize
    val maximumSize: IProperty<DimensionModel?> get() = _maximumSize
    val preferredSize: IProperty<DimensionModel?> get() = _preferredSize

    init {
        // optimizeNested is set the same way on all three properties before they are registered as
        // children.
        _minimumSize.optimizeNested = true
        _maximumSize.optimizeNested = true
        _preferredSize.optimizeNested = true
        // Each property is added under its own name, so it is bound together with this model.
        bindableChildren.add("minimumSize" to _minimumSize)
        bindableChildren.add("maximumSize" to _maximumSize)
        bindableChildren.add("preferredSize" to _preferredSize)
    }

    /**
     * The public constructor leaves every size at null, meaning no value has been set yet.
     */
    constructor() : this(
        RdProperty(null, __DimensionModelNullableSerializer),
        RdProperty(null, __DimensionModelNullableSerializer),
        RdProperty(null, __DimensionModelNullableSerializer)
    )

    //companion

    companion object : IMarshaller<ComponentPropertiesModel> {
        override val _type: KClass<ComponentPropertiesModel> = ComponentPropertiesModel::class

        // Wraps DimensionModel's marshaller so that a null size can be written and read. One
        // instance is shared by the constructor, read and write.
        private val __DimensionModelNullableSerializer = DimensionModel.nullable()

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ComponentPropertiesModel  {
            val _id = RdId.read(buffer)
            // The order is minimumSize, maximumSize, preferredSize, the same order write uses.
            // Swapping two lines here or in write silently exchanges those sizes.
            val _minimumSize = RdProperty.read(ctx, buffer, __DimensionModelNullableSerializer)
            val _maximumSize = RdProperty.read(ctx, buffer, __DimensionModelNullableSerializer)
            val _preferredSize = RdProperty.read(ctx, buffer, __DimensionModelNullableSerializer)
            return ComponentPropertiesModel(_minimumSize, _maximumSize, _preferredSize).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ComponentPropertiesModel)  {
            // The id goes first because read takes it before any property.
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._minimumSize)
            RdProperty.write(ctx, buffer, value._maximumSize)
            RdProperty.write(ctx, buffer, value._preferredSize)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ComponentPropertiesModel (")
        printer.indent {
            print("minimumSize = "); _minimumSize.print(printer); println()
            print("maximumSize = "); _maximumSize.print(printer); println()
            print("preferredSize = "); _preferredSize.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ComponentPropertiesModel   {
        // Each property is cloned on its own, so changes to the clone do not reach this model's
        // properties.
        return ComponentPropertiesModel(
            _minimumSize.deepClonePolymorphic(),
            _maximumSize.deepClonePolymorphic(),
            _preferredSize.deepClonePolymorphic()
        )
    }
}
