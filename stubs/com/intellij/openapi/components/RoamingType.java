// Stand-in for the IDE platform's RoamingType of stored settings.
package com.intellij.openapi.components;

public enum RoamingType {
  DEFAULT, PER_OS, DISABLED
}
