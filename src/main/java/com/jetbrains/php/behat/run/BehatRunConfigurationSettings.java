/*
 * Holds Behat run-configuration settings and maps them to and from XML through IntelliJ's
 * annotation-based serializer. The inherited getRunnerSettings is marked transient, so only the
 * Behat-typed property is written, under a BehatRunner tag with "scope" and "scenario" attributes.
 * When getBehatRunnerSettings finds a generic settings object, it copies it into a
 * BehatRunnerSettings and stores the copy. ScopeConverter turns Method into "Scenario" and
 * ConfigurationFile into "Yml", and writes every other scope by its enum name.
 */
package com.jetbrains.php.behat.run;

import com.intellij.util.xmlb.Converter;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationSettings;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BehatRunConfigurationSettings extends PhpTestRunConfigurationSettings {
    @Override
    @NotNull
    protected BehatRunnerSettings createDefault() {
        return new BehatRunnerSettings();
    }

    /**
     * surroundWithTag = false writes the BehatRunner element directly, without a wrapping property
     * element.
     */
    @Property(surroundWithTag = false)
    @NotNull
    public BehatRunnerSettings getBehatRunnerSettings() {
        PhpTestRunnerSettings runnerSettings = super.getRunnerSettings();
        if (runnerSettings instanceof BehatRunnerSettings) {
            return (BehatRunnerSettings)runnerSettings;
        }
        else {
            // Replacing the stored object with the copy means later calls pass the instanceof
            // check and return the same instance, so edits made through it are kept.
            BehatRunnerSettings settings = BehatRunnerSettings.copy(runnerSettings);
            setBehatRunnerSettings(settings);
            return settings;
        }
    }

    public void setBehatRunnerSettings(BehatRunnerSettings runnerSettings) {
        this.setRunnerSettings(runnerSettings);
    }

    /**
     * Marked transient so the same settings are not serialized a second time next to the
     * Behat-typed property.
     */
    @Override
    @Transient
    @NotNull
    public PhpTestRunnerSettings getRunnerSettings() {
        return super.getRunnerSettings();
    }

    @Tag("BehatRunner")
    public static class BehatRunnerSettings extends PhpTestRunnerSettings {
        /**
         * Copies scope, directory, file, method, the alternative-config flag, the config path and
         * the runner options; any other field of the source keeps its default.
         */
        private static BehatRunnerSettings copy(@NotNull PhpTestRunnerSettings settings) {
            BehatRunnerSettings runnerSettings = new BehatRunnerSettings();
            runnerSettings.setScope(settings.getScope());
            runnerSettings.setDirectoryPath(settings.getDirectoryPath());
            runnerSettings.setFilePath(settings.getFilePath());
            runnerSettings.setMethodName(settings.getMethodName());
            runnerSettings.setUseAlternativeConfigurationFile(settings.isUseAlternativeConfigurationFile());
            runnerSettings.setConfigurationFilePath(settings.getConfigurationFilePath());
            runnerSettings.setTestRunnerOptions(settings.getTestRunnerOptions());
            return runnerSettings;
        }

        @Override
        @Attribute(
                value = "scope",
                converter = ScopeConverter.class
        )
        @NotNull
        public PhpTestRunnerSettings.Scope getScope() {
            return super.getScope();
        }

        @Override
        @Attribute("scenario")
        public String getMethodName() {
            return super.getMethodName();
        }
    }

    private static class ScopeConverter extends Converter<PhpTestRunnerSettings.Scope> {
        private static final String SCENARIO = "Scenario";
        private static final String YML = "Yml";

        /**
         * The converter class is named in an annotation and created by the serializer, so it needs
         * this public no-argument constructor.
         */
        public ScopeConverter() {
        }

        @Override
        @Nullable
        public PhpTestRunnerSettings.Scope fromString(@NotNull String value) {
            // Enum names are tried first, so "Method" and "ConfigurationFile" still read back
            // correctly.
            for (PhpTestRunnerSettings.Scope scope : PhpTestRunnerSettings.Scope.values()) {
                if (scope.toString().equals(value)) {
                    return scope;
                }
            }
            // Fallback: "Scenario" gives Method, while "Yml" and any other unknown string give
            // ConfigurationFile.
            return SCENARIO.equals(value) ? PhpTestRunnerSettings.Scope.Method : PhpTestRunnerSettings.Scope.ConfigurationFile;
        }

        @Override
        @NotNull
        public String toString(@NotNull PhpTestRunnerSettings.Scope scope) {
            if (scope == PhpTestRunnerSettings.Scope.Method) {
                return SCENARIO;
            }
            if (scope == PhpTestRunnerSettings.Scope.ConfigurationFile) {
                return YML;
            }
            return scope.toString();
        }
    }
}
