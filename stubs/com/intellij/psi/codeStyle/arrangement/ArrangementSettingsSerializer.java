// Stand-in for the IDE platform's ArrangementSettingsSerializer: what stores a language's arrangement settings (nothing here stores them).
package com.intellij.psi.codeStyle.arrangement;

/**
 * Declares no methods, unlike the platform's interface, which serializes and deserializes
 * settings.
 */
public interface ArrangementSettingsSerializer {
}
