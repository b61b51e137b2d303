/*
 * Fills one grid row with six columns through the builder it is invoked on. The first four columns
 * come from closure objects, and the fourth is built with this instance so it can use the fields
 * passed in here. The last two columns are labels bound to the first two entries of
 * otherLaProperties for the given lifetime.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.performance

import com.jetbrains.rd.ui.bedsl.dsl.HorizontalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

internal class PingAndLaControlProviderLaColumns(
    internal val laProperty: Property<*>,
    internal val lifetime: Lifetime,
    internal val laMetric: Property<*>,
    internal val otherLaProperties: List<*>
) : (HorizontalGridBuilder) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(it: HorizontalGridBuilder) {
        it.column { PingAndLaControlProviderGetControlClosure1x1() }
        it.column { PingAndLaControlProviderGetControlClosure1x2() }
        it.column { PingAndLaControlProviderGetControlClosure1x3() }
        it.column { PingAndLaControlProviderGetControlClosure1x4(this@PingAndLaControlProviderLaColumns)() }
        // otherLaProperties must hold at least two entries, or indexing throws
        // IndexOutOfBoundsException.
        it.column { label(otherLaProperties[0] as IProperty<String>, lifetime) }
        it.column { label(otherLaProperties[1] as IProperty<String>, lifetime) }
    }
}
