// Stand-in for the platform's JavaScript debugger library: a source map's mappings in generated order.
package org.jetbrains.debugger.sourcemap

class MappingList(entries: List<MappingEntry>) {
  private val sorted = entries.sortedWith(compareBy({ it.generatedLine }, { it.generatedColumn }))

  init {
    for (i in 0 until sorted.size - 1) sorted[i].nextGenerated = sorted[i + 1]
  }

  val size: Int
    get() = sorted.size

  fun getByIndex(index: Int): MappingEntry? = sorted.getOrNull(index)
}
