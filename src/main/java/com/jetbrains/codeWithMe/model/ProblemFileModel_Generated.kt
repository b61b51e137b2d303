package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

/**
 * #### Generated from [ProblemFileModel]
 */
val IProtocol.problemFileModel get() = getOrCreateExtension(ProblemFileModel::class) { @Suppress("DEPRECATION") ProblemFileModel.create(lifetime, this) }
