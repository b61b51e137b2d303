package com.jetbrains.plugins.remotesdk;

/**
 * Marks a language's contribution for credentials that name a deployment server; the deployment
 * credentials editor is offered only to such languages.
 */
public interface WebDeploymentCredentialsLanguageContributor {
}
