/*
 * Ext model holding one nullable screen point, clientPosition, which starts as null in new
 * instances. The companion acts as serializer owner with nothing to register and supplies the
 * constant hash that the instance override returns. Init blocks run in order, so the property is
 * marked before it is registered as a bindable child.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.ide.model.ScreenPoint
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class ScreenPositionModel private constructor(
    private val _clientPosition: RdProperty<ScreenPoint?>
) : RdExtBase() {
    
    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        const val serializationHash = -3944258564516398756L
        /**
         * A nullable wrapper over ScreenPoint's serializer, shared by every property that the
         * public constructor creates.
         */
        private val __ScreenPointNullableSerializer = ScreenPoint.nullable()
    }
    override val serializersOwner: ISerializersOwner get() = ScreenPositionModel
    /**
     * Every instance reports the same companion constant.
     */
    override val serializationHash: Long get() = ScreenPositionModel.serializationHash
    
    val clientPosition: IProperty<ScreenPoint?> get() = _clientPosition

    init {
        _clientPosition.optimizeNested = true
    }
    
    init {
        // Registering the property under "clientPosition" makes it a child that is bound together
        // with this ext.
        bindableChildren.add("clientPosition" to _clientPosition)
    }
    
    constructor() : this(
        RdProperty<ScreenPoint?>(null, __ScreenPointNullableSerializer)
    )
    
    override fun print(printer: PrettyPrinter) {
        printer.println("ScreenPositionModel (")
        printer.indent {
            print("clientPosition = "); _clientPosition.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * The clone is built through the private constructor, so both init blocks run again on the
     * copied property.
     */
    override fun deepClone(): ScreenPositionModel   {
        return ScreenPositionModel(
            _clientPosition.deepClonePolymorphic()
        )
    }
}
