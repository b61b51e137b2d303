/*
 * Connects the IDE settings dialog to the Blade settings form for one project. createComponent
 * builds a fresh BladeSettingsForm. isModified, apply and reset each look up the project's
 * BladeInjectionMappingService and pass it to that form. The form exists only between
 * createComponent and disposeUIResources; outside that window those three calls do nothing and
 * isModified reports false.
 */
package com.jetbrains.php.blade.ui;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.blade.BladeBundle;
import com.jetbrains.php.blade.injection.BladeInjectionMappingService;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeConfigurable implements SearchableConfigurable, Configurable.NoScroll {

    private final Project myProject;
    /**
     * Null until createComponent runs and again after disposeUIResources, which is why each method
     * that uses it checks for null first.
     */
    private BladeSettingsForm myForm;

    public BladeConfigurable(Project project) {
        myProject = project;
    }

    @NotNull
    @NonNls
    public String getId() {
        return "Configurable." + "PHP" + "." + "Blade";
    }

    @SuppressWarnings("NullableProblems")
    @Nls
    public String getDisplayName() {
        return BladeBundle.message("language.name");
    }

    @Nullable
    public String getHelpTopic() {
        return "settings." + "php" + "." + "blade";
    }

    @Nullable
    public JComponent createComponent() {
        myForm = new BladeSettingsForm();
        return myForm.createComponent();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean isModified() {
        if (myForm == null) {
            // No form has been built yet, or it was already disposed, so no user edit can exist.
            return false;
        }

        BladeInjectionMappingService service = BladeInjectionMappingService.getInstance(myProject);
        return myForm.isModified(service);
    }

    public void apply() throws ConfigurationException {
        if (myForm != null) {
            BladeInjectionMappingService service = BladeInjectionMappingService.getInstance(myProject);
            myForm.apply(service);
        }
    }

    public void reset() {
        if (myForm != null) {
            BladeInjectionMappingService service = BladeInjectionMappingService.getInstance(myProject);
            myForm.reset(service);
        }
    }

    public void disposeUIResources() {
        // Dropping the reference turns apply and reset into no-ops until createComponent builds a
        // new form.
        myForm = null;
    }
}
