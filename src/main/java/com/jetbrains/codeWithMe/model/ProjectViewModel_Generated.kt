/*
 * Lazily creates one ProjectViewModel per protocol and returns it on later access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.projectViewModel get() = getOrCreateExtension(ProjectViewModel::class) { @Suppress("DEPRECATION") ProjectViewModel.create(lifetime, this) }
