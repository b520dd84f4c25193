package com.privelio.tenthapp.utils.volley;

import org.json.JSONObject;

/**
 * Callback of VolleyService. The requester string given with the request comes back unchanged.
 */
public interface IResult {
    void notifySuccess(String requester, JSONObject response);

    void notifySuccessString(String requester, String response);

    void notifyError(String requester, String error);
}
