/*
 * Backs IM search: searchUser posts the query under ID 8011. analysisBelvoRiaData passes an 8011
 * reply through as raw text and turns an 8029 reply, a JSON array, into a list via
 * CpySearchListItemMdl.getResultList.
 */
package com.raldefen.onlinefinance.im.controller.http;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.guarantee_cpy.CpySearchListItemMdl;
import com.raldefen.onlinefinance.net.http.request.ApiController;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchController extends ApiController {
    public SearchController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * A parse failure for 8029 is logged and gives null, as does any other ID.
     */
    @Override
    public Object analysisBelvoRiaData(String json, int requestId, PageInfo pageInfo, boolean next) {
        Object obj = null;
        switch (requestId) {
            case 8011:
                obj = json;
                break;
            case 8029:
                try {
                    obj = CpySearchListItemMdl.getResultList(new JSONArray(json));
                } catch (Exception e) {
                    Logs.logE(e);
                }
                break;
            default:
                break;
        }
        return obj;
    }

    /**
     * The query goes out as qry_value exactly as given; the caller gets the raw reply string back
     * and parses it itself.
     */
    public void searchUser(String qryString) {
        ApiRequest request = new ApiRequest(mediatorName, 8011, R.string.im_search_user);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        RequestBody body = RequestBody.build();
        JSONObject json = new JSONObject();
        try {
            json.put("qry_value", qryString);
        } catch (Exception e) {
            Logs.logE(e);
        }
        body.addJSONBody(json);
        request.setRequestBody(body);
        sendRequest(request);
    }
}
