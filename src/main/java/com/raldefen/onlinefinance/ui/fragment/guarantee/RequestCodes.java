/*
 * Declares five int request-code constants in an interface, so each one is implicitly public,
 * static and final.
 */
package com.raldefen.onlinefinance.ui.fragment.guarantee;

public interface RequestCodes {

    public  final static int REQUEST_CODE_256 = 256;
    public  final static int REQUEST_CODE_257 = 257;
	public  final static int REQUEST_CODE_261 = 261;
    public  final static int REQUEST_CODE_262 = 262;
    public  final static int REQUEST_CODE_264 = 264;
}
