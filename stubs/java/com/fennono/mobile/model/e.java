// Stand-in for the fennono agent's obfuscated login report (com.fennono.mobile.model.e): the LoginInfo event under its obfuscated name.
package com.fennono.mobile.model;

public class e extends c {
}
