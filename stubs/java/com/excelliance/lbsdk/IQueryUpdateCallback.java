// Stand-in for the Lebian update SDK (com.excelliance.lbsdk.IQueryUpdateCallback): the update query's answer.
package com.excelliance.lbsdk;

public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
