// Stand-in for the web deployment plug-in's DeploymentMode: why files are being transferred.
package com.jetbrains.plugins.webDeployment;

public enum DeploymentMode { MANUAL, AUTO, CUSTOM }
