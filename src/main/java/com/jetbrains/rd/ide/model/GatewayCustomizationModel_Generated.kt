/*
 * Gives each protocol one lazily created GatewayCustomizationModel extension, built through
 * create.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.gatewayCustomizationModel get() = getOrCreateExtension(GatewayCustomizationModel::class) {
    GatewayCustomizationModel.create(lifetime, this)
}
