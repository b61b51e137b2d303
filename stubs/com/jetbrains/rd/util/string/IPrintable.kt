// Stand-in for the rd library's IPrintable: a value that prints itself to a PrettyPrinter.
package com.jetbrains.rd.util.string

interface IPrintable {
    fun print(printer: PrettyPrinter) {
        printer.print(this::class.simpleName ?: "<object>")
    }
}
