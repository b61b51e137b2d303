// Stand-in for the IDE platform's CoverageRunnerData: the runner settings of a run with coverage.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunnerSettings;

public class CoverageRunnerData implements RunnerSettings {
}
