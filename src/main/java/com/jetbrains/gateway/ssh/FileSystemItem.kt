package com.jetbrains.gateway.ssh

/**
 * The kind of file system entry a remote path check, listing or creation is about.
 */
enum class FileSystemItem {
  File,
  Directory,
  /**
   * Any matches both files and directories; checks and listings use it by default.
   */
  Any
}
