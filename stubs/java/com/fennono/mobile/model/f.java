// Stand-in for the fennono agent's obfuscated register report (com.fennono.mobile.model.f): the RegisterInfo event under its obfuscated name.
package com.fennono.mobile.model;

public class f extends c {
}
