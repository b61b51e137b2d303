/*
 * Holds a getter and setter pair for reading and storing a severity name.
 */
package com.jetbrains.php.lang.inspections.optionsPanels

import java.util.function.Consumer
import java.util.function.Supplier

class PhpSeverityBinding(val getter: Supplier<String>, val setter: Consumer<String>)
