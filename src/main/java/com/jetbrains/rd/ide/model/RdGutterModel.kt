/*
 * Defines a protocol extension that holds one optional, reactive property of gutter
 * text-annotation data. The companion registers serializers for the seven types that this data
 * uses and supplies the serialization hash that the extension reports. The private constructor
 * takes a property that is already built. The internal no-argument constructor creates an empty
 * property that uses the EditorGutterTextAnnotationsModel serializer, and deepClone goes back
 * through the private constructor with a cloned property.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class RdGutterModel private constructor(
    private val _textAnnotationsModel: RdOptionalProperty<EditorGutterTextAnnotationsModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Registers each serializer that values in the property may need, so that each of those
         * types can be written and read when sent.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(EditorGutterTextAnnotationsModel)
            serializers.register(DoProviderActionData)
            serializers.register(AnnotationPositionInfo)
            serializers.register(LinesAnnotationsModel)
            serializers.register(LineAnnotationStateModel)
            serializers.register(LineAnnotationPersistenceModel)
            serializers.register(LogicalLineTimestampModel)
        }
        
        
        const val serializationHash = 4858451436779551676L
        
    }
    override val serializersOwner: ISerializersOwner get() = RdGutterModel
    override val serializationHash: Long get() = RdGutterModel.serializationHash
    
    //fields
    val textAnnotationsModel: IOptProperty<EditorGutterTextAnnotationsModel> get() = _textAnnotationsModel
    //initializer
    init {
        // Lists the property in bindableChildren under the name textAnnotationsModel, so the base
        // class manages it as a child of this extension.
        bindableChildren.add("textAnnotationsModel" to _textAnnotationsModel)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdOptionalProperty<EditorGutterTextAnnotationsModel>(EditorGutterTextAnnotationsModel)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdGutterModel (")
        printer.indent {
            print("textAnnotationsModel = "); _textAnnotationsModel.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdGutterModel   {
        // Clones the backing property with deepClonePolymorphic, so the copy does not share this
        // instance's property object.
        return RdGutterModel(
            _textAnnotationsModel.deepClonePolymorphic()
        )
    }
}
