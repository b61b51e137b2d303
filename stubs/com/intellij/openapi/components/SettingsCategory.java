// Stand-in for the IDE platform's SettingsCategory: the group a persistent setting belongs to.
package com.intellij.openapi.components;

public enum SettingsCategory {
  UI, KEYMAP, CODE, TOOLS, SYSTEM, PLUGINS, OTHER
}
