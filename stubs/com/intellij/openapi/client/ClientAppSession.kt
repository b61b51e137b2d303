// Stand-in for the IDE platform's ClientAppSession (a client's session in the application).
package com.intellij.openapi.client

interface ClientAppSession : ClientSession
