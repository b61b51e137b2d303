/*
 * Describes a run window layout as a value sent between two sides: a list of default tabs, a list
 * of content models and one flag. The companion marshaller writes the entity id, then the two
 * lists, then the flag, and reads them back in that same order. Only the contents list is
 * registered as a bindable child, so binding this model reaches the content entries but not the
 * default tabs.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/*
 * The State of Run Window on the Guest
 */

class RunnerLayoutUiModel (
    val defaultTabs: List<RunnerDefaultTab>,
    val contents: List<RunnerContentModel>,
    val moveToGridActionEnabled: Boolean
) : RdBindableBase() {
    companion object : IMarshaller<RunnerLayoutUiModel> {
        override val _type: KClass<RunnerLayoutUiModel> = RunnerLayoutUiModel::class

        /**
         * Fields must be read in the order write emits them: id, defaultTabs, contents, flag. A
         * mismatch on either side would misread every later field. The id is reattached with
         * withId so the rebuilt object keeps the sender's identity.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunnerLayoutUiModel {
            val _id = RdId.read(buffer)
            val defaultTabs = buffer.readList { RunnerDefaultTab.read(ctx, buffer) }
            val contents = buffer.readList { RunnerContentModel.read(ctx, buffer) }
            val moveToGridActionEnabled = buffer.readBool()
            return RunnerLayoutUiModel(defaultTabs, contents, moveToGridActionEnabled).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunnerLayoutUiModel) {
            value.rdid.write(buffer)
            buffer.writeList(value.defaultTabs) { v -> RunnerDefaultTab.write(ctx, buffer, v) }
            buffer.writeList(value.contents) { v -> RunnerContentModel.write(ctx, buffer, v) }
            buffer.writeBool(value.moveToGridActionEnabled)
        }
    }
    //initializer
    init {
        // Only contents is added as a child, so defaultTabs entries are not bound along with this
        // model.
        bindableChildren.add("contents" to contents)
    }

    override fun print(printer: PrettyPrinter) {
        printer.println("RunnerLayoutUiModel (")
        printer.indent {
            print("defaultTabs = "); defaultTabs.print(printer); println()
            print("contents = "); contents.print(printer); println()
            print("moveToGridActionEnabled = "); moveToGridActionEnabled.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The copy gets polymorphic clones of the contents entries but reuses the same defaultTabs
     * list and the same flag value.
     */
    override fun deepClone(): RunnerLayoutUiModel   {
        return RunnerLayoutUiModel(
            defaultTabs,
            contents.deepClonePolymorphic(),
            moveToGridActionEnabled
        )
    }
}
