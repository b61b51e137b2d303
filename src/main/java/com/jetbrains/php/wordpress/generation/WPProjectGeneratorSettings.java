package com.jetbrains.php.wordpress.generation;

import com.jetbrains.php.wordpress.settings.WPDataService;

/**
 * Holds the WordPress state chosen in the wizard and passes it to generateProject, which stores it
 * in the project.
 */
public class WPProjectGeneratorSettings {

    private final WPDataService.State myWPState;

    public WPProjectGeneratorSettings(WPDataService.State state) {
        myWPState = state;
    }

    public WPDataService.State getWPState() {
        return myWPState;
    }
}
