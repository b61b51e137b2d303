/*
 * The SSH wizard title, read from the bundle on first access and cached afterwards.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.jetbrains.plugins.remotesdk.RemoteSdkBundle

val SSH_WIZARD_TITLE: String by lazy {
  RemoteSdkBundle.message("sst.target.creation.dialog.title.new.ssh.target")
}
