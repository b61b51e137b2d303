package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Reordering constants changes their ordinals and so what peers decode.
 */
enum class RdTerminalSessionOrigin {
  Host,
  Client;

  companion object {
    // Serialized by ordinal; reading rejects ordinals outside the value range
    val marshaller: UniversalMarshaller<RdTerminalSessionOrigin> = FrameworkMarshallers.enum()
  }
}
