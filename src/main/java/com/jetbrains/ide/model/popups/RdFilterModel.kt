/*
 * Holds the reactive state of a popup's filter: a search string that may be null and starts as
 * null, and an optional validity flag that starts with no value. The companion writes the RdId,
 * then the string property, then the flag property, and read consumes them in the same order
 * before passing both to the private constructor. Both construction paths run the two init blocks
 * in source order, which first set optimizeNested on each property and then register both as
 * bindable children.
 */
package com.jetbrains.ide.model.popups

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
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdFilterModel private constructor(
    private val _searchString: RdProperty<String?>,
    private val _isValid: RdOptionalProperty<Boolean>
) : RdBindableBase() {
    
    companion object : IMarshaller<RdFilterModel> {
        override val _type: KClass<RdFilterModel> = RdFilterModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFilterModel {
            val _id = RdId.read(buffer)
            // Uses the same nullable string serializer as the no-argument constructor, so a null
            // search string survives the round trip.
            val _searchString = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _isValid = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            return RdFilterModel(_searchString, _isValid).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFilterModel) {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._searchString)
            RdOptionalProperty.write(ctx, buffer, value._isValid)
        }
        
        /**
         * Wraps the framework string marshaller so that null is accepted. It sits in the companion
         * because the secondary constructor needs it before any instance exists.
         */
        private val __StringNullableSerializer: ISerializer<String?> = FrameworkMarshallers.String.nullable()
    }
    
    val searchString: IProperty<String?> get() = _searchString
    val isValid: IOptProperty<Boolean> get() = _isValid
    
    init {
        _searchString.optimizeNested = true
        _isValid.optimizeNested = true
    }
    
    init {
        bindableChildren.add("searchString" to _searchString)
        bindableChildren.add("isValid" to _isValid)
    }
    
    /**
     * A fresh filter has a null search string and an unset isValid, so code reading isValid must
     * allow for there being no value yet.
     */
    constructor() : this(
        RdProperty(null, __StringNullableSerializer),
        RdOptionalProperty(FrameworkMarshallers.Bool)
    )
    
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFilterModel (")
        printer.indent {
            print("searchString = "); _searchString.print(printer); println()
            print("isValid = "); _isValid.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun deepClone(): RdFilterModel {
        return RdFilterModel(
            _searchString.deepClonePolymorphic(),
            _isValid.deepClonePolymorphic()
        )
    }
}
