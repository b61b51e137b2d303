/*
 * The successful validation outcome, carrying the absolute remote path.
 */
package com.jetbrains.gateway.ssh.util

class ResolvedPath(val path: String): PathValidationResult()
