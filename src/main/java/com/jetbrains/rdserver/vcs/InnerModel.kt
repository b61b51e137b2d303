package com.jetbrains.rdserver.vcs

import com.jetbrains.rd.ide.model.DiffMarkerType

/** What a remote diff viewer's highlighter of a change inside changed lines stands for: the kind of the inner change. */
internal data class InnerModel(val type: DiffMarkerType)
