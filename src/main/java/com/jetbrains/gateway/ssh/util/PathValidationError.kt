/*
 * Failure variant of PathValidationResult, holding the text that getErrorOrNull returns.
 */
package com.jetbrains.gateway.ssh.util

class PathValidationError(val error: String) : PathValidationResult()
