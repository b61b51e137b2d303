/*
 * Describes, as a bindable rd model, the protocol for gutter text annotation providers: three Int
 * signals (added, removed, closed), one signal carrying DoProviderActionData, and one call that
 * maps an AnnotationPositionInfo to a LinesAnnotationsModel. The members are created by the public
 * constructor, by the companion marshaller when reading from a buffer, or by deepClone. All three
 * routes go through the private constructor. The init block registers every member as a named
 * child, so binding the model binds them too. The marshaller's read and write must process the id
 * and the five members in the same fixed order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The private constructor accepts members that are already built. The no-argument constructor
 * gives each one its marshaller: Int for the three provider signals, and the companion marshallers
 * of the data types for the call and the action signal.
 */
class EditorGutterTextAnnotationsModel private constructor(
    private val _onProviderAdded: RdSignal<Int>,
    private val _onProviderRemoved: RdSignal<Int>,
    private val _getLinesAnnotations: RdCall<AnnotationPositionInfo, LinesAnnotationsModel>,
    private val _doProviderAction: RdSignal<DoProviderActionData>,
    private val _onProviderClosed: RdSignal<Int>
) : RdBindableBase() {
    //constructor
    constructor() : this(
        RdSignal<Int>(FrameworkMarshallers.Int),
        RdSignal<Int>(FrameworkMarshallers.Int),
        RdCall<AnnotationPositionInfo, LinesAnnotationsModel>(AnnotationPositionInfo, LinesAnnotationsModel),
        RdSignal<DoProviderActionData>(DoProviderActionData),
        RdSignal<Int>(FrameworkMarshallers.Int)
    )

    //fields
    val onProviderAdded: ISignal<Int> get() = _onProviderAdded
    val onProviderRemoved: ISignal<Int> get() = _onProviderRemoved
    /**
     * Unlike the signals, which are exposed as ISignal, the call is exposed with its concrete
     * RdCall type.
     */
    val getLinesAnnotations: RdCall<AnnotationPositionInfo, LinesAnnotationsModel> get() = _getLinesAnnotations
    val doProviderAction: ISignal<DoProviderActionData> get() = _doProviderAction
    val onProviderClosed: ISignal<Int> get() = _onProviderClosed
    //initializer
    init {
        // Each member is registered under its property name in bindableChildren. Without an entry,
        // that signal or call would not take part when this model is bound.
        bindableChildren.add("onProviderAdded" to _onProviderAdded)
        bindableChildren.add("onProviderRemoved" to _onProviderRemoved)
        bindableChildren.add("getLinesAnnotations" to _getLinesAnnotations)
        bindableChildren.add("doProviderAction" to _doProviderAction)
        bindableChildren.add("onProviderClosed" to _onProviderClosed)
    }

    companion object : IMarshaller<EditorGutterTextAnnotationsModel> {
        override val _type: KClass<EditorGutterTextAnnotationsModel> = EditorGutterTextAnnotationsModel::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EditorGutterTextAnnotationsModel  {
            // Reading consumes the buffer in the exact sequence that write produces: the id first,
            // then the three Int-carrying signals and the call, the action signal and the closed
            // signal. Reordering either side alone would misread every later member.
            val _id = RdId.read(buffer)
            val _onProviderAdded = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            val _onProviderRemoved = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            val _getLinesAnnotations = RdCall.read(ctx, buffer, AnnotationPositionInfo, LinesAnnotationsModel)
            val _doProviderAction = RdSignal.read(ctx, buffer, DoProviderActionData)
            val _onProviderClosed = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            val res = EditorGutterTextAnnotationsModel(
            _onProviderAdded,
            _onProviderRemoved,
            _getLinesAnnotations,
            _doProviderAction,
            _onProviderClosed)
            // withId attaches the id read from the buffer, so the rebuilt model carries the
            // identity the writer serialized.
            return res.withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EditorGutterTextAnnotationsModel)  {
            // The id goes first, matching the first thing read() consumes.
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._onProviderAdded)
            RdSignal.write(ctx, buffer, value._onProviderRemoved)
            RdCall.write(ctx, buffer, value._getLinesAnnotations)
            RdSignal.write(ctx, buffer, value._doProviderAction)
            RdSignal.write(ctx, buffer, value._onProviderClosed)
        }
    }

    /**
     * Builds a new model from polymorphic deep clones of each member. Unlike read(), it does not
     * call withId.
     */
    override fun deepClone(): EditorGutterTextAnnotationsModel {
        return EditorGutterTextAnnotationsModel(
            _onProviderAdded.deepClonePolymorphic(),
            _onProviderRemoved.deepClonePolymorphic(),
            _getLinesAnnotations.deepClonePolymorphic(),
            _doProviderAction.deepClonePolymorphic(),
            _onProviderClosed.deepClonePolymorphic()
        )
    }

    /**
     * Prints a multi-line block in which each member appears on its own indented line after its
     * name, closed by a parenthesis.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("EditorGutterTextAnnotationsModel (")
        printer.indent {
            print("onProviderAdded = "); _onProviderAdded.print(printer); println()
            print("onProviderRemoved = "); _onProviderRemoved.print(printer); println()
            print("getLinesAnnotations = "); _getLinesAnnotations.print(printer); println()
            print("doProviderAction = "); _doProviderAction.print(printer); println()
            print("onProviderClosed = "); _onProviderClosed.print(printer); println()
        }
        printer.print(")")
    }
}
