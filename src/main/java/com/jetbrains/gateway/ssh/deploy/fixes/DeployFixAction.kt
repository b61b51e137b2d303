package com.jetbrains.gateway.ssh.deploy.fixes

import com.intellij.openapi.progress.ProgressIndicator
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

/**
 * Represents a fix action available to the user.
 */
@ApiStatus.Internal
interface DeployFixAction {
    /**
     * User-visible label of the fix, hence localized.
     */
    @get:Nls
    val text: String

    /**
     * Executes the fix action.
     * The action should suspend until the fix is completed with success or failure.
     *
     * @param progress the progress indicator for the fix operation
     */
    suspend fun execute(progress: ProgressIndicator)
}
