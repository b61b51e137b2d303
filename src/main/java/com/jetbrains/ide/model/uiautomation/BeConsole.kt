/*
 * Models a console control made of an optional prompt and two nested controls, an editor and a
 * command editor, on top of the inherited enabled, control id, tooltip, focus and visibility
 * members. The public constructor supplies defaults for the inherited members: enabled true, an
 * empty control id, a null tooltip, a new focus signal and an unset visibility. The companion
 * marshaller instead reads those members back from the buffer. On the wire the inherited members
 * come before the console's own fields, and read and write must keep that order in step. The two
 * editors are registered as bindable children so they bind with the console.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private constructor takes the inherited reactive members ready-made, so the marshaller and
 * deepClone can pass in read or cloned instances instead of defaults.
 */
class BeConsole private constructor(
    val prompt: BeConsolePrompt?,
    val editor: BeControl,
    val commandEditor: BeControl,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
) {
    
    
    //constructor
    constructor(
        prompt: BeConsolePrompt?,
        editor: BeControl,
        commandEditor: BeControl
    ) : this(
        prompt,
        editor,
        commandEditor,
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    
    //companion
    
    companion object : IMarshaller<BeConsole> {
        override val _type: KClass<BeConsole> = BeConsole::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeConsole  {
            val _id = RdId.read(buffer)
            // The inherited BeControl members come right after the id and before the prompt,
            // editor and command editor, matching the order in write.
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // The prompt is read with BeConsolePrompt's own marshaller rather than
            // polymorphically, so its concrete type is fixed. Both editors are read
            // polymorphically and may be any BeControl subtype.
            val prompt = buffer.readNullable { BeConsolePrompt.read(ctx, buffer) }
            val editor = ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl)
            val commandEditor = ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl)
            // withId puts back the id read at the start.
            return BeConsole(prompt, editor, commandEditor, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeConsole)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            buffer.writeNullable(value.prompt) { BeConsolePrompt.write(ctx, buffer, it)  }
            ctx.serializers.writePolymorphic(ctx, buffer, value.editor)
            ctx.serializers.writePolymorphic(ctx, buffer, value.commandEditor)
        }
        
        // This nullable string marshaller serves the tooltip property in the defaults constructor,
        // read and write.
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //initializer
    init {
        // Only the two editors are added here; the prompt is a plain value and is not registered
        // as a child.
        bindableChildren.add("editor" to editor)
        bindableChildren.add("commandEditor" to commandEditor)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeConsole (")
        printer.indent {
            print("prompt = "); prompt.print(printer); println()
            print("editor = "); editor.print(printer); println()
            print("commandEditor = "); commandEditor.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeConsole   {
        // The prompt is passed by reference, while both editors and all five inherited members are
        // cloned through deepClonePolymorphic.
        return BeConsole(
            prompt,
            editor.deepClonePolymorphic(),
            commandEditor.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}
