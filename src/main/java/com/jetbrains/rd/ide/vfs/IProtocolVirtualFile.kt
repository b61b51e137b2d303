package com.jetbrains.rd.ide.vfs

import com.jetbrains.rd.ide.model.RdFileId

/** A virtual file that the protocol provides; it is known to both sides by its [fileId]. */
interface IProtocolVirtualFile {
  /**
   * The key the protocol uses to name this file on both sides.
   */
  val fileId: RdFileId
}
