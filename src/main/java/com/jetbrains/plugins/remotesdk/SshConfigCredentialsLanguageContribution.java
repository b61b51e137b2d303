package com.jetbrains.plugins.remotesdk;

/**
 * Marks a language's contribution for credentials that name an SSH configuration.
 */
public interface SshConfigCredentialsLanguageContribution {
}
