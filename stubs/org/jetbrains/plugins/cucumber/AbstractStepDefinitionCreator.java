// Stand-in for the platform's Cucumber plug-in: the base of step definition creators.
package org.jetbrains.plugins.cucumber;

public abstract class AbstractStepDefinitionCreator implements StepDefinitionCreator {
}
