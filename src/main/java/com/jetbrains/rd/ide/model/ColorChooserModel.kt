/*
 * Holds a list of color chooser sessions as an rd protocol extension, which the framework keeps in
 * sync between the two sides of the connection. The companion registers marshallers for both
 * session and parameter types, and each instance points serializersOwner back at that companion,
 * so list elements can be encoded. The init block makes the list a bindable child of the model.
 * Callers create the model through the internal no-argument constructor and then add or remove
 * sessions through colorChooserSessions.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.string.PrettyPrinter

class ColorChooserModel private constructor(
    private val _colorChooserSessions: RdList<ColorChooserSession>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Both types must be known to the serializers before a session or its parameters can be
         * written or read by type lookup.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(ColorChooserParam)
            serializers.register(ColorChooserSession)
        }
        
        
        const val serializationHash = -3233144732061403794L
        
    }
    override val serializersOwner: ISerializersOwner get() = ColorChooserModel
    override val serializationHash: Long get() = ColorChooserModel.serializationHash
    
    //fields
    val colorChooserSessions: IMutableViewableList<ColorChooserSession> get() = _colorChooserSessions
    //initializer
    init {
        // Registering the list as a child under this name means binding the model also binds the
        // list; without it the list would not be synchronized.
        bindableChildren.add("colorChooserSessions" to _colorChooserSessions)
    }
    
    //secondary constructor
    @Suppress("UNCHECKED_CAST") 
    internal constructor(
    ) : this(
        RdList(ColorChooserSession)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorChooserModel (")
        printer.indent {
            print("colorChooserSessions = "); _colorChooserSessions.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ColorChooserModel   {
        // The clone gets its own polymorphic deep copy of the list, so changes to the clone do not
        // reach this model's sessions.
        return ColorChooserModel(
            _colorChooserSessions.deepClonePolymorphic()
        )
    }
}
