package com.jetbrains.codeWithMe.model

/**
 * Creates the Code With Me extension of a solution the first time it is asked for.
 */
internal object CodeWithMeSolutionExtModelFactory : () -> CodeWithMeSolutionExtModel {
    override fun invoke(): CodeWithMeSolutionExtModel = CodeWithMeSolutionExtModel()
}
