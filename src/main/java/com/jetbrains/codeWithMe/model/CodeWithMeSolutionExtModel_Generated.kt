/*
 * Adds a per-solution CodeWithMeSolutionExtModel extension, fetched or created under the key
 * codeWithMeSolutionExtModel.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.Solution

val Solution.codeWithMeSolutionExtModel: CodeWithMeSolutionExtModel
    get() = getOrCreateExtension("codeWithMeSolutionExtModel", CodeWithMeSolutionExtModel::class, CodeWithMeSolutionExtModelFactory)
