// Stand-in for the IDE platform's SdkAdditionalData: extra data an SDK type keeps with an SDK.
package com.intellij.openapi.projectRoots;

public interface SdkAdditionalData {
}
