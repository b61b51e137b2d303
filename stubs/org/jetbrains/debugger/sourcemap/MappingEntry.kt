// Stand-in for the platform's JavaScript debugger library: one mapping of a source map (a generated position and the source it comes from).
package org.jetbrains.debugger.sourcemap

class MappingEntry(val generatedLine: Int, val generatedColumn: Int, /** Index into the map's sources, -1 for generated code without a source. */ val source: Int) {
  /** The next mapping in generated order. */
  var nextGenerated: MappingEntry? = null
    internal set
}
