/*
 * Defines a value model for the rd protocol that extends ValueModelBase with more remote calls and
 * optional properties, plus a companion marshaller that moves it across the wire. The companion's
 * read rebuilds an instance from a buffer, and write emits the same fields in the same order, so
 * the two must always change together. Both constructors register every own reactive member as a
 * named bindable child during init. The public getters expose those members under their plain
 * names, print dumps all of them, and deepClone rebuilds an instance from clones of them.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.ide.model.ComputeChildrenArgBase
import com.jetbrains.rd.ide.model.ComputeObjectPropertiesArgBase
import com.jetbrains.rd.ide.model.ValueEntityModelBase
import com.jetbrains.rd.ide.model.ValueModelBase
import com.jetbrains.rd.ide.model.ValuePropertiesModelBase
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private primary constructor takes the model's own members first and the base-class arguments
 * last, which is a different order from the wire. Only the companion's read and deepClone call it;
 * other code uses the secondary constructor, which builds fresh properties and calls.
 */
class CodeWithMeValueModel private constructor(
    private val _canNavigateToTypeSource: RdOptionalProperty<Boolean>,
    val canNavigateToSource: Boolean,
    private val _computeChildrenLive: RdCall<ComputeChildrenArgBase, CodeWithMeChildrenListLive>,
    private val _computeObjectPropertiesLive: RdCall<Unit, LiveProperties>,
    private val _computeSourcePosition: RdCall<Unit, CodeWithMeSourcePositionModel?>,
    private val _computeTypeSourcePosition: RdCall<Unit, CodeWithMeSourcePositionModel?>,
    private val _setValue: RdCall<String, Unit>,
    private val _getInitialValueEditorText: RdCall<Unit, String?>,
    private val _inlineDebuggerDataCallback: RdOptionalProperty<CWMInlineDebuggerDataCallback>,
    private val _markValue: RdCall<Int, Unit>,
    private val _unmarkValue: RdCall<Int, Unit>,
    private val _calculateEvaluationExpression: RdCall<Unit, String?>,
    private val _fullValueEvaluator: RdOptionalProperty<FullValueEvaluator>,
    properties: ValuePropertiesModelBase?,
    _computeObjectProperties: RdCall<ComputeObjectPropertiesArgBase, ValuePropertiesModelBase>,
    name: String,
    _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>
) : ValueModelBase(properties, _computeObjectProperties, name, _computeChildren) {
    //companion
    
    companion object : IMarshaller<CodeWithMeValueModel> {
        /**
         * Tells the rd serialization layer which class this marshaller handles.
         */
        override val _type: KClass<CodeWithMeValueModel> = CodeWithMeValueModel::class
        
        /**
         * The cast is unchecked because withId returns the base type; the object it returns is the
         * CodeWithMeValueModel built just above.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeValueModel  {
            // The RdId comes first on the wire, matching the first thing write emits, and it is
            // attached to the new instance only at the end.
            val _id = RdId.read(buffer)
            // A boolean presence flag precedes the optional properties, so a false flag yields
            // null and no polymorphic payload is read.
            val properties = if (buffer.readBoolean()) {
                ctx.serializers.readPolymorphic(ctx, buffer, ValuePropertiesModelBase) as ValuePropertiesModelBase
            } else null
            // Base-class fields (properties, computeObjectProperties, name, computeChildren) are
            // read before the subclass fields, in the same order write uses.
            val _computeObjectProperties = RdCall.read(ctx, buffer, AbstractPolymorphic(ComputeObjectPropertiesArgBase), AbstractPolymorphic(ValuePropertiesModelBase))
            val name = buffer.readString()
            // The result of computeChildren is a list of polymorphic ValueEntityModelBase entries,
            // so each element carries its own concrete type on the wire.
            val _computeChildren = RdCall.read(ctx, buffer, AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer)
            val _canNavigateToTypeSource = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // canNavigateToSource is a plain boolean rather than a reactive property, so it holds
            // the value sent at serialization time and is not tracked afterward.
            val canNavigateToSource = buffer.readBool()
            val _computeChildrenLive = RdCall.read(ctx, buffer, AbstractPolymorphic(ComputeChildrenArgBase), CodeWithMeChildrenListLive)
            val _computeObjectPropertiesLive = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, LiveProperties)
            // Both source-position calls may return null, handled by the shared nullable
            // serializer declared at the bottom of the companion.
            val _computeSourcePosition = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __CodeWithMeSourcePositionModelNullableSerializer)
            val _computeTypeSourcePosition = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __CodeWithMeSourcePositionModelNullableSerializer)
            val _setValue = RdCall.read(ctx, buffer, FrameworkMarshallers.String, FrameworkMarshallers.Void)
            val _getInitialValueEditorText = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __StringNullableSerializer)
            val _inlineDebuggerDataCallback = RdOptionalProperty.read(ctx, buffer, CWMInlineDebuggerDataCallback)
            val _markValue = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Void)
            val _unmarkValue = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Void)
            val _calculateEvaluationExpression = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __StringNullableSerializer)
            val _fullValueEvaluator = RdOptionalProperty.read(ctx, buffer, FullValueEvaluator)
            // Arguments are reordered here from wire order into constructor order, with own
            // members first and base members last; a swap between members of the same type would
            // not fail to compile, so check the order whenever one is added.
            val res = CodeWithMeValueModel(_canNavigateToTypeSource, canNavigateToSource, _computeChildrenLive, _computeObjectPropertiesLive, _computeSourcePosition, _computeTypeSourcePosition, _setValue, _getInitialValueEditorText, _inlineDebuggerDataCallback, _markValue, _unmarkValue, _calculateEvaluationExpression, _fullValueEvaluator, properties, _computeObjectProperties, name, _computeChildren)
            // withId gives the instance the id read from the buffer, so it matches its counterpart
            // on the other side.
            return res.withId(_id) as CodeWithMeValueModel
        }
        
        /**
         * Writes the instance in exactly the field order that read consumes; adding, removing or
         * moving one line without the matching change in read corrupts every later field.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeValueModel)  {
            value.rdid.write(buffer)
            // writeNullable puts out the presence flag that read checks before decoding
            // properties.
            buffer.writeNullable(value.properties, CodeWithMeValueModelWriteProperties(ctx, buffer))
            RdCall.write(ctx, buffer, value._computeObjectProperties)
            buffer.writeString(value.name)
            RdCall.write(ctx, buffer, value._computeChildren)
            RdOptionalProperty.write(ctx, buffer, value._canNavigateToTypeSource)
            // The plain boolean is written inline between the reactive members, mirroring its
            // position in read.
            buffer.writeBool(value.canNavigateToSource)
            RdCall.write(ctx, buffer, value._computeChildrenLive)
            RdCall.write(ctx, buffer, value._computeObjectPropertiesLive)
            RdCall.write(ctx, buffer, value._computeSourcePosition)
            RdCall.write(ctx, buffer, value._computeTypeSourcePosition)
            RdCall.write(ctx, buffer, value._setValue)
            RdCall.write(ctx, buffer, value._getInitialValueEditorText)
            RdOptionalProperty.write(ctx, buffer, value._inlineDebuggerDataCallback)
            RdCall.write(ctx, buffer, value._markValue)
            RdCall.write(ctx, buffer, value._unmarkValue)
            RdCall.write(ctx, buffer, value._calculateEvaluationExpression)
            RdOptionalProperty.write(ctx, buffer, value._fullValueEvaluator)
        }
        
        
        /**
         * These serializers are shared by read and the secondary constructor so both sides build
         * calls with identical marshallers.
         */
        private val __CodeWithMeSourcePositionModelNullableSerializer = nullable(CodeWithMeSourcePositionModel)
        private val __StringNullableSerializer = nullable(FrameworkMarshallers.String)
        /**
         * Wraps the polymorphic entity serializer in a list marshaller for the computeChildren
         * result.
         */
        private val __ValueEntityModelBaseListSerializer = list(AbstractPolymorphic(ValueEntityModelBase))
    }
    //fields
    val canNavigateToTypeSource: IOptProperty<Boolean> get() = _canNavigateToTypeSource
    /**
     * Calls are exposed with their full RdCall type, while the optional properties above and below
     * are exposed only through the read-only IOptProperty interface.
     */
    val computeChildrenLive: RdCall<ComputeChildrenArgBase, CodeWithMeChildrenListLive> get() = _computeChildrenLive
    val computeObjectPropertiesLive: RdCall<Unit, LiveProperties> get() = _computeObjectPropertiesLive
    val computeSourcePosition: RdCall<Unit, CodeWithMeSourcePositionModel?> get() = _computeSourcePosition
    val computeTypeSourcePosition: RdCall<Unit, CodeWithMeSourcePositionModel?> get() = _computeTypeSourcePosition
    val setValue: RdCall<String, Unit> get() = _setValue
    val getInitialValueEditorText: RdCall<Unit, String?> get() = _getInitialValueEditorText
    val inlineDebuggerDataCallback: IOptProperty<CWMInlineDebuggerDataCallback> get() = _inlineDebuggerDataCallback
    val markValue: RdCall<Int, Unit> get() = _markValue
    val unmarkValue: RdCall<Int, Unit> get() = _unmarkValue
    val calculateEvaluationExpression: RdCall<Unit, String?> get() = _calculateEvaluationExpression
    val fullValueEvaluator: IOptProperty<FullValueEvaluator> get() = _fullValueEvaluator
    //initializer
    init {
        // These flags are set before the members are registered as bindable children below; only
        // the two source-position calls are marked async, and the other calls keep their defaults.
        _canNavigateToTypeSource.optimizeNested = true
        _computeSourcePosition.async = true
        _computeTypeSourcePosition.async = true
    }
    
    /**
     * Registers each own reactive member under the same name as its public getter so it binds and
     * unbinds along with the model; canNavigateToSource is not registered because it is not
     * reactive.
     */
    init {
        bindableChildren.add("canNavigateToTypeSource" to _canNavigateToTypeSource)
        bindableChildren.add("computeChildrenLive" to _computeChildrenLive)
        bindableChildren.add("computeObjectPropertiesLive" to _computeObjectPropertiesLive)
        bindableChildren.add("computeSourcePosition" to _computeSourcePosition)
        bindableChildren.add("computeTypeSourcePosition" to _computeTypeSourcePosition)
        bindableChildren.add("setValue" to _setValue)
        bindableChildren.add("getInitialValueEditorText" to _getInitialValueEditorText)
        bindableChildren.add("inlineDebuggerDataCallback" to _inlineDebuggerDataCallback)
        bindableChildren.add("markValue" to _markValue)
        bindableChildren.add("unmarkValue" to _unmarkValue)
        bindableChildren.add("calculateEvaluationExpression" to _calculateEvaluationExpression)
        bindableChildren.add("fullValueEvaluator" to _fullValueEvaluator)
    }
    //secondary constructor
    constructor(
        canNavigateToSource: Boolean,
        properties: ValuePropertiesModelBase?,
        name: String
    ) : this(
        RdOptionalProperty(FrameworkMarshallers.Bool),
        canNavigateToSource,
        RdCall(AbstractPolymorphic(ComputeChildrenArgBase), CodeWithMeChildrenListLive),
        RdCall(FrameworkMarshallers.Void, LiveProperties),
        RdCall(FrameworkMarshallers.Void, __CodeWithMeSourcePositionModelNullableSerializer),
        RdCall(FrameworkMarshallers.Void, __CodeWithMeSourcePositionModelNullableSerializer),
        RdCall(FrameworkMarshallers.String, FrameworkMarshallers.Void),
        RdCall(FrameworkMarshallers.Void, __StringNullableSerializer),
        RdOptionalProperty(CWMInlineDebuggerDataCallback),
        RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Void),
        RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Void),
        RdCall(FrameworkMarshallers.Void, __StringNullableSerializer),
        RdOptionalProperty(FullValueEvaluator),
        properties,
        RdCall(AbstractPolymorphic(ComputeObjectPropertiesArgBase), AbstractPolymorphic(ValuePropertiesModelBase)),
        name,
        RdCall(AbstractPolymorphic(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints every member, own and inherited, one per line inside an indented block closed by
        // a parenthesis.
        printer.println("CodeWithMeValueModel (")
        printer.indent {
            print("canNavigateToTypeSource = "); _canNavigateToTypeSource.print(printer); println()
            print("canNavigateToSource = "); canNavigateToSource.print(printer); println()
            print("computeChildrenLive = "); _computeChildrenLive.print(printer); println()
            print("computeObjectPropertiesLive = "); _computeObjectPropertiesLive.print(printer); println()
            print("computeSourcePosition = "); _computeSourcePosition.print(printer); println()
            print("computeTypeSourcePosition = "); _computeTypeSourcePosition.print(printer); println()
            print("setValue = "); _setValue.print(printer); println()
            print("getInitialValueEditorText = "); _getInitialValueEditorText.print(printer); println()
            print("inlineDebuggerDataCallback = "); _inlineDebuggerDataCallback.print(printer); println()
            print("markValue = "); _markValue.print(printer); println()
            print("unmarkValue = "); _unmarkValue.print(printer); println()
            print("calculateEvaluationExpression = "); _calculateEvaluationExpression.print(printer); println()
            print("fullValueEvaluator = "); _fullValueEvaluator.print(printer); println()
            // properties may be null, which the print extension handles like any other value.
            print("properties = "); properties.print(printer); println()
            print("computeObjectProperties = "); _computeObjectProperties.print(printer); println()
            print("name = "); name.print(printer); println()
            print("computeChildren = "); _computeChildren.print(printer); println()
        }
        // Ends with print rather than println, so whatever the caller prints next follows on the
        // same line.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeValueModel   {
        // Each reactive member goes through deepClonePolymorphic, while canNavigateToSource,
        // properties and name are passed through unchanged. The clone gets no RdId here, unlike
        // read, which attaches one with withId.
        return CodeWithMeValueModel(
            _canNavigateToTypeSource.deepClonePolymorphic(),
            canNavigateToSource,
            _computeChildrenLive.deepClonePolymorphic(),
            _computeObjectPropertiesLive.deepClonePolymorphic(),
            _computeSourcePosition.deepClonePolymorphic(),
            _computeTypeSourcePosition.deepClonePolymorphic(),
            _setValue.deepClonePolymorphic(),
            _getInitialValueEditorText.deepClonePolymorphic(),
            _inlineDebuggerDataCallback.deepClonePolymorphic(),
            _markValue.deepClonePolymorphic(),
            _unmarkValue.deepClonePolymorphic(),
            _calculateEvaluationExpression.deepClonePolymorphic(),
            _fullValueEvaluator.deepClonePolymorphic(),
            properties,
            _computeObjectProperties.deepClonePolymorphic(),
            name,
            _computeChildren.deepClonePolymorphic()
        )
    }
}
