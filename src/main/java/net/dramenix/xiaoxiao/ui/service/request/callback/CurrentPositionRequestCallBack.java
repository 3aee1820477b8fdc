/*
 * Receives the parsed CallBackPosition when CurrentPositionRequest gets a JSON object reply.
 */
package net.dramenix.xiaoxiao.ui.service.request.callback;

import net.dramenix.xiaoxiao.ui.service.request.CurrentPositionRequest;

public interface CurrentPositionRequestCallBack {
    public void callBackCurrentPositionRequest(CurrentPositionRequest.CallBackPosition callBackPosition);
}
