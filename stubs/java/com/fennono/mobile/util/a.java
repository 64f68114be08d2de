// Stand-in for the fennono agent's obfuscated callback (com.fennono.mobile.util.a): the MessageCallback under its obfuscated name.
package com.fennono.mobile.util;

public interface a extends MessageCallback {
}
