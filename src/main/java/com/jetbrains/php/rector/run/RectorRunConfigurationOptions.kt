/*
 * Holds the persisted settings of a Rector run: paths to process, config file path and extra
 * command-line arguments.
 */
package com.jetbrains.php.rector.run

import com.intellij.execution.configurations.LocatableRunConfigurationOptions

class RectorRunConfigurationOptions : LocatableRunConfigurationOptions() {

    var pathsToProcess: MutableList<String> by list()

    var rectorConfigPath: String? by string("")

    var additionalOptions: String? by string("")

}
