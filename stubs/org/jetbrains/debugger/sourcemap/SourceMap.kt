// Stand-in for the platform's JavaScript debugger library: a script's source map (its sources and mappings).
package org.jetbrains.debugger.sourcemap

import com.intellij.util.Url

class SourceMap(val sources: List<Url>, val generatedMappings: MappingList)
