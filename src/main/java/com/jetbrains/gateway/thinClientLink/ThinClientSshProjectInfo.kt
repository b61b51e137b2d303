/*
 * An immutable value holding the host, user, IDE path and project path of a project reached over
 * SSH.
 */
package com.jetbrains.gateway.thinClientLink

data class ThinClientSshProjectInfo(val host: String, val user: String, val idePath: String, val projectPath: String) : ThinClientProjectInfo
