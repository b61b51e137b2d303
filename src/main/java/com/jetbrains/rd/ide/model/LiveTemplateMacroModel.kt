/*
 * Holds a macro name with its argument list and converts it to and from an rd buffer. write emits
 * the name, then an int count, then each argument through RdLiveTemplateMacroArg. read consumes
 * the same sequence in the same order, so the two methods must change together. The companion is
 * the marshaller for this type, and print renders both fields for debugging.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LiveTemplateMacroModel(
    val name: String,
    val args: List<RdLiveTemplateMacroArg>
)
    : IPrintable {
    //companion
    
    companion object : IMarshaller<LiveTemplateMacroModel> {
        override val _type: KClass<LiveTemplateMacroModel> = LiveTemplateMacroModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveTemplateMacroModel  {
            val name = buffer.readString()
            val args = let {
                val _sl = buffer.readInt()
                if (_sl < 0)
                    throw NullPointerException("Length of array is negative: ${_sl}")
                val _res = ArrayList<RdLiveTemplateMacroArg>(_sl)
                // The range 1.._sl runs _sl times, so a count of 3 reads three arguments. The
                // range 1..0 is empty, so a zero count gives an empty list.
                for (_index in 1.._sl)
                _res.add(RdLiveTemplateMacroArg.read(ctx, buffer))
                _res
            }
            return LiveTemplateMacroModel(name, args)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveTemplateMacroModel)  {
            buffer.writeString(value.name)
            buffer.writeInt(value.args.size); for (_v in value.args) RdLiveTemplateMacroArg.write(ctx, buffer, _v)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("LiveTemplateMacroModel (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("args = "); args.print(printer); println()
        }
        printer.print(")")
    }
}
