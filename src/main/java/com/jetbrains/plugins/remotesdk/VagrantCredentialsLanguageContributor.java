package com.jetbrains.plugins.remotesdk;

/**
 * Marks a language's contribution for credentials that name a Vagrant machine (its folder and machine name).
 */
public interface VagrantCredentialsLanguageContributor {
}
