// Stand-in for the IDE platform's SshConfigVisibility: which SSH entries a chooser offers (the IDE's only, or the project's too).
package com.intellij.ssh.ui.unified;

public enum SshConfigVisibility { App, Project }
