// Stand-in for the IDE platform's ArrangementMatchCondition: a condition of an arrangement match rule.
package com.intellij.psi.codeStyle.arrangement.model;

/**
 * Unlike the platform's interface, declares no visitor method.
 */
public interface ArrangementMatchCondition {
}
