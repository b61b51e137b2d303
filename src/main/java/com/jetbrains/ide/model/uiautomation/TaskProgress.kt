/*
 * Wraps a BackgroundTaskModel as an AbstractProgress variant that can travel over the rd protocol.
 * The marshaller writes the object's RdId before the task model, and read restores that same id
 * with withId, so both sides refer to one entity. The task model is registered as a bindable child
 * during construction.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.ide.model.notifications.BackgroundTaskModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

public class TaskProgress (
    public val taskModel: BackgroundTaskModel
) : AbstractProgress() {
    //companion
    
    companion object : IMarshaller<TaskProgress> {
        override val _type: KClass<TaskProgress> = TaskProgress::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TaskProgress  {
            val id = RdId.read(buffer)
            val taskModel = BackgroundTaskModel.read(ctx, buffer)
            return TaskProgress(taskModel).withId(id) as TaskProgress
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TaskProgress)  {
            value.rdid.write(buffer)
            BackgroundTaskModel.write(ctx, buffer, value.taskModel)
        }
        
        
    }
    //initializer
    init {
        // Registering the nested model under the key taskModel lets binding this progress object
        // reach the model as well.
        bindableChildren.add("taskModel" to taskModel)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TaskProgress (")
        run {
            printer.indent {
                print("taskModel = "); taskModel.print(printer); println()
            }
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TaskProgress   {
        // Clones the task model polymorphically; unlike read, this path does not call withId, so
        // the copy does not take this instance's id.
        return TaskProgress(taskModel.deepClonePolymorphic())
    }
}
