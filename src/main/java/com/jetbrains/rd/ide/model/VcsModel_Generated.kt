package com.jetbrains.rd.ide.model

// Extension (toplevel)
val Solution.vcsModel : VcsModel get() = getOrCreateExtension<VcsModel>("vcsModel", VcsModel::class) { VcsModel() }
