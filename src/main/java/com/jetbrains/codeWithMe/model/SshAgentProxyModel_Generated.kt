/*
 * Gives each protocol one cached SshAgentProxyModel, created through create on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.sshAgentProxyModel: SshAgentProxyModel get() = getOrCreateExtension(SshAgentProxyModel::class) { SshAgentProxyModel.create(lifetime, this) }
