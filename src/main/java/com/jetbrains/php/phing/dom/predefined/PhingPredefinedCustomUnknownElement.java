package com.jetbrains.php.phing.dom.predefined;

/**
 * This is a sub-class for predefined custom task dom elements.
 */
public abstract class PhingPredefinedCustomUnknownElement extends PhingPredefinedCustomElement {
}
