package com.jetbrains.rdserver.vcs

import com.jetbrains.rd.ide.model.DiffMarkerType

/**
 * What a remote diff viewer's block highlighter stands for on one side: the kind of change, the change it belongs to, whether the
 * change is ignored (whitespace), and whether the side's range is empty or ends at the end of the file.
 */
internal data class BlockModel(val type: DiffMarkerType, val changeId: Long, val isIgnored: Boolean, val isEmptyRange: Boolean, val isEOF: Boolean)
