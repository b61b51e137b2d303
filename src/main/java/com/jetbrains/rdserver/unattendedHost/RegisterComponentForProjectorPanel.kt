/*
 * Open, otherwise plain JPanel type holding components that the unregister callback removes.
 */
package com.jetbrains.rdserver.unattendedHost

import javax.swing.JPanel

internal open class RegisterComponentForProjectorPanel : JPanel()
