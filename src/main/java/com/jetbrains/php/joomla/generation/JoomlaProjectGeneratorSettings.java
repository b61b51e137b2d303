package com.jetbrains.php.joomla.generation;

import com.jetbrains.php.joomla.settings.JoomlaDataService;

/**
 * Holds the Joomla state made by the wizard form; it keeps the object it was given.
 */
public class JoomlaProjectGeneratorSettings {

  private final JoomlaDataService.State myJoomlaState;

  public JoomlaProjectGeneratorSettings(JoomlaDataService.State joomlaState) {
    myJoomlaState = joomlaState;
  }

  public JoomlaDataService.State getJoomlaState() {
    return myJoomlaState;
  }
}
