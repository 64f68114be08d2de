package com.raldefen.onlinefinance.net.http.request;

import com.raldefen.onlinefinance.net.request.ResponseAnalyzer;

/**
 * Base of the IM API controllers: requests go out through sendRequest, and replies are read as
 * the code/msg/data envelope of ResponseAnalyzer before analysisBelvoRiaData gets the payload.
 */
public abstract class ApiController extends ResponseAnalyzer {

    public ApiController(String mediatorName) {
        super(mediatorName);
    }
}
