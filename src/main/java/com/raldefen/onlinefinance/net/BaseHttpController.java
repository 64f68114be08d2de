/*
 * Overrides sendRequest only to pass the request unchanged to HttpController.
 */
package com.raldefen.onlinefinance.net;

import com.belvoria.frame.controller.HttpController;
import com.belvoria.frame.model.request.HttpRequest;

public abstract class BaseHttpController extends HttpController {

    @Override
    public void sendRequest(HttpRequest request) {

        super.sendRequest(request);
    }

}
