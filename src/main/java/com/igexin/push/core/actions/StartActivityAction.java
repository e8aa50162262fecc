/*
 * Opens a URL in an activity as a push action. parseAction builds a RequestUrl from a JSON object
 * that must carry a non-empty URL, an action id and a follow-up id; it sets appendKey and
 * appendToken when their fields equal a decoded value. executeAction removes one query parameter
 * from baseUrl and stores its value in suffix. That value becomes the target package of an Intent
 * whose data is the URL from RequestUrl.build. The activity is started from PushConfig.context and
 * the follow-up action is passed to PushCommandHandler; stripQueryParam holds the same splitting
 * logic for a parameter name given by the caller.
 */
package com.igexin.push.core.actions;

import android.content.Intent;
import android.net.Uri;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.PushConfig;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.data.RequestUrl;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartActivityAction implements PushMessageInterface {
    private static final String logTag = com.igexin.push.config.SdkConfig.LOG_TAG;

    // Removes the given query parameter from the base URL and keeps its value in suffix.
    private static void stripQueryParam(RequestUrl requestUrl, String paramName) {
        String baseUrl = requestUrl.baseUrl;
        if (baseUrl == null) {
            return;
        }
        // indexOf matches the first occurrence anywhere in the URL, not only at a parameter
        // boundary.
        int paramIndex = baseUrl.indexOf(paramName);
        if (paramIndex == -1) {
            return;
        }
        String value = null;
        String paramDelimiter = StringDecoder.decodeString("").intern();
        // The delimiter is searched in the whole URL, starting from index 0.
        int delimiterIndex = baseUrl.indexOf(paramDelimiter);
        String strippedUrl = "";
        String valueDelimiter = StringDecoder.decodeString("").intern();
        String param;
        if (delimiterIndex == -1) {
            // With no delimiter the parameter is treated as the last one, and the character before
            // it is dropped too; if it starts at index 11, strippedUrl keeps characters 0 to 9.
            strippedUrl = baseUrl.substring(0, paramIndex - 1);
            param = baseUrl.substring(paramIndex);
            if (param.contains(valueDelimiter)) {
                value = param.substring(param.indexOf(valueDelimiter) + 1);
            }
        } else {
            int previousIndex = paramIndex - 1;
            // A preceding '?' marks the first parameter: the URL keeps everything before it plus
            // everything after the first delimiter.
            if (baseUrl.charAt(previousIndex) != '?') {
                // After '&', head omits that '&' and the rest of the query after the parameter is
                // appended back.
                if (baseUrl.charAt(previousIndex) == '&') {
                    String head = baseUrl.substring(0, previousIndex);
                    String tail = baseUrl.substring(paramIndex);
                    int tailDelimiterIndex = tail.indexOf(paramDelimiter);
                    if (tailDelimiterIndex != -1) {
                        strippedUrl = tail.substring(tailDelimiterIndex);
                        tail = tail.substring(0, tailDelimiterIndex);
                    }
                    value = tail.substring(tail.indexOf(valueDelimiter) + 1);
                    strippedUrl = head + strippedUrl;
                }
            } else {
                strippedUrl = baseUrl.substring(0, paramIndex) + baseUrl.substring(delimiterIndex + 1);
                param = baseUrl.substring(paramIndex, delimiterIndex);
                if (param.contains(valueDelimiter)) {
                    value = param.substring(param.indexOf(valueDelimiter) + 1);
                }
            }
        }
        // If the preceding character is neither '?' nor '&', strippedUrl stays empty and value
        // stays null, so baseUrl becomes empty.
        requestUrl.baseUrl = strippedUrl;
        requestUrl.suffix = value;
    }

    @Override
    public final boolean executeAction(PushTaskBean task, BaseActionBean action) {
        RequestUrl requestUrl = (RequestUrl) action;
        String baseUrl = requestUrl.baseUrl;
        if (baseUrl != null) {
            // Applies the same splitting as stripQueryParam inline, using a decoded parameter
            // name.
            int paramIndex = baseUrl.indexOf(StringDecoder.decodeString("").intern());
            if (paramIndex != -1) {
                String value = null;
                String paramDelimiter = StringDecoder.decodeString("").intern();
                int delimiterIndex = baseUrl.indexOf(paramDelimiter);
                String valueDelimiter = StringDecoder.decodeString("").intern();
                String strippedUrl;
                String param;
                if (delimiterIndex == -1) {
                    strippedUrl = baseUrl.substring(0, paramIndex - 1);
                    param = baseUrl.substring(paramIndex);
                    if (param.contains(valueDelimiter)) {
                        value = param.substring(param.indexOf(valueDelimiter) + 1);
                    }
                } else {
                    int previousIndex = paramIndex - 1;
                    if (baseUrl.charAt(previousIndex) != '?') {
                        if (baseUrl.charAt(previousIndex) == '&') {
                            String head = baseUrl.substring(0, previousIndex);
                            String tail = baseUrl.substring(paramIndex);
                            int tailDelimiterIndex = tail.indexOf(paramDelimiter);
                            String rest;
                            if (tailDelimiterIndex != -1) {
                                rest = tail.substring(tailDelimiterIndex);
                                String paramOnly = tail.substring(0, tailDelimiterIndex);
                                // The value is the text after the first value delimiter within the
                                // parameter; if that delimiter is missing, indexOf gives -1 and
                                // the whole parameter text is kept.
                                value = paramOnly.substring(paramOnly.indexOf(valueDelimiter) + 1);
                            } else {
                                value = tail.substring(tail.indexOf(valueDelimiter) + 1);
                                rest = "";
                            }
                            strippedUrl = head + rest;
                        } else {
                            // Any character other than '?' or '&' before the parameter empties the
                            // URL and leaves suffix null.
                            strippedUrl = "";
                        }
                    } else {
                        // Example: if the parameter spans indexes 20 to 27 and the first delimiter
                        // is at 28, the result is characters 0 to 19 followed by everything from
                        // index 29.
                        strippedUrl = baseUrl.substring(0, paramIndex) + baseUrl.substring(delimiterIndex + 1);
                        param = baseUrl.substring(paramIndex, delimiterIndex);
                        if (param.contains(valueDelimiter)) {
                            value = param.substring(param.indexOf(valueDelimiter) + 1);
                        }
                    }
                }
                // suffix is null when the parameter had no value, which leaves the Intent below
                // without a package restriction.
                requestUrl.baseUrl = strippedUrl;
                requestUrl.suffix = value;
            }
        }

        Intent intent = new Intent();
        intent.setAction(StringDecoder.decodeString("").intern());
        // setFlags replaces any existing flags with this single value.
        intent.setFlags(268435456);
        intent.setPackage(requestUrl.suffix);
        // The data URI is whatever RequestUrl.build returns after baseUrl has been stripped.
        intent.setData(Uri.parse(requestUrl.build()));

        try {
            // Exceptions from starting the activity, such as having no matching activity, are
            // swallowed so the follow-up action still runs.
            PushConfig.context.startActivity(intent);
        } catch (Exception e) {
        }

        requestUrl.build();
        if (!action.getDoActionId().equals("")) {
            PushCommandHandler.getInstance();
            PushCommandHandler.delegateToCore(task.getTaskId(), task.getMessageId(), action.getDoActionId());
        }

        // Returns true even when the activity could not be started.
        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject object) {
        String appendTokenField = StringDecoder.decodeString("").intern();
        String appendKeyField = StringDecoder.decodeString("").intern();
        String actionIdField = StringDecoder.decodeString("").intern();
        String doActionIdField = StringDecoder.decodeString("").intern();
        String urlField = StringDecoder.decodeString("").intern();

        String url;
        boolean hasAppendKey;
        RequestUrl requestUrl;
        try {
            if (object.has(urlField) && object.has(doActionIdField) && object.has(actionIdField)) {
                // A present but empty URL rejects the whole action.
                if ((url = object.getString(urlField)).equals("")) {
                    return null;
                }

                requestUrl = new RequestUrl();
                requestUrl.setType(StringDecoder.decodeString("").intern());
                requestUrl.setActionId(object.getString(actionIdField));
                requestUrl.setDoActionId(object.getString(doActionIdField));
                requestUrl.baseUrl = url;
                hasAppendKey = object.has(appendKeyField);
                String enabledValue = StringDecoder.decodeString("").intern();
                // The flags are set only on exact string equality with the decoded value; a
                // missing field or any other value leaves them unset.
                if (hasAppendKey && enabledValue.equals(object.getString(appendKeyField))) {
                    requestUrl.appendKey = true;
                }

                if (object.has(appendTokenField) && enabledValue.equals(object.getString(appendTokenField))) {
                    requestUrl.appendToken = true;
                }

                return requestUrl;
            }
        } catch (JSONException e) {
            // getString throws JSONException for a value it cannot return as a string, and that
            // yields null as well.
            return null;
        }

        return null;
    }

    @Override
    public final PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean task, BaseActionBean action) {
        // Needs no preparation, so it always reports success.
        return PushMessageInterface.ActionPrepareState.success;
    }
}
