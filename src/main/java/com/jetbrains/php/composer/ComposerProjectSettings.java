/*
 * Immutable holder for the wizard choices that generateProject reads: whether to download
 * composer.phar, the package and version, the raw create-project option string, and the Composer
 * execution. Only the execution is marked not-null; the version may be null.
 */
package com.jetbrains.php.composer;

import com.jetbrains.php.composer.addDependency.ComposerPackage;
import com.jetbrains.php.composer.execution.ComposerExecution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerProjectSettings {

    private final boolean myDownload;
    private final ComposerPackage myComposerPackage;
    private final String myVersion;
    private final String myOptions;
    /**
     * When download is set, the generator passes the result of addPharDownloadPath on this value
     * to the run, not this value itself.
     */
    private final @NotNull ComposerExecution myExecution;

    public ComposerProjectSettings(
        boolean download, ComposerPackage composerPackage, @Nullable String version, String options, @NotNull ComposerExecution execution
    ) {
        myDownload = download;
        myComposerPackage = composerPackage;
        myVersion = version;
        myOptions = options;
        myExecution = execution;
    }

    public boolean isDownload() {
        return myDownload;
    }

    public ComposerPackage getPackage() {
        return myComposerPackage;
    }

    public String getVersion() {
        return myVersion;
    }

    public String getOptions() {
        return myOptions;
    }

    public @NotNull ComposerExecution getExecution() {
        return myExecution;
    }
}
