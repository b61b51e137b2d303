// Stand-in for the IDE platform's NavigationRequest: a navigation to carry out.
package com.intellij.navigation;

public interface NavigationRequest {
}
