// Stand-in for the rd library's printing helpers: print any value (printables, strings, collections, arrays) to a PrettyPrinter.
package com.jetbrains.rd.util.string

fun Any?.print(printer: PrettyPrinter) {
    when (this) {
        null -> printer.print("<null>")
        is IPrintable -> this.print(printer)
        is String -> printer.print("\"$this\"")
        is Collection<*> -> printItems(printer, this)
        is Array<*> -> printItems(printer, this.asList())
        is IntArray -> printer.print(this.contentToString())
        is LongArray -> printer.print(this.contentToString())
        is BooleanArray -> printer.print(this.contentToString())
        is ByteArray -> printer.print("byte[${this.size}]")
        is CharArray -> printer.print(this.contentToString())
        is DoubleArray -> printer.print(this.contentToString())
        is FloatArray -> printer.print(this.contentToString())
        else -> printer.print(this.toString())
    }
}

private fun printItems(printer: PrettyPrinter, items: Collection<*>) {
    if (items.isEmpty()) { printer.print("[]"); return }
    printer.println("[")
    printer.indent {
        for (item in items) { item.print(printer); println() }
    }
    printer.print("]")
}

fun Any?.printToString(): String = PrettyPrinter().also { this.print(it) }.toString()
