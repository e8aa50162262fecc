package com.igexin.push.extension.mod;

import org.json.JSONObject;

/** An action type of push messages: parses its JSON into a bean and runs it. */
public interface PushMessageInterface {
    enum ActionPrepareState {
        success, wait, stop
    }

    BaseActionBean parseAction(JSONObject json);

    ActionPrepareState prepareExecuteAction(PushTaskBean task, BaseActionBean action);

    boolean executeAction(PushTaskBean task, BaseActionBean action);
}
