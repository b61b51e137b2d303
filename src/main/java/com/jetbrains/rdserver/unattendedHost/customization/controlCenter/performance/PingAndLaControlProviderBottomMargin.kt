/*
 * A stateless singleton function that asks the given BeMarginsBuilder for a margin whose fourth
 * argument is 25 and whose other three are zero.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.performance

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder

internal object PingAndLaControlProviderBottomMargin : (BeMarginsBuilder) -> BeMargin {
    override fun invoke(marginsBuilder: BeMarginsBuilder): BeMargin {
        return marginsBuilder.margin(0, 0, 0, 25)
    }
}
