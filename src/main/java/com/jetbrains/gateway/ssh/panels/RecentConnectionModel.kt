package com.jetbrains.gateway.ssh.panels

/**
 * One recently used SSH host with the projects opened on it.
 */
data class RecentConnectionModel(val username: String, val host: String, val projects: MutableList<RecentProjectModel>)
