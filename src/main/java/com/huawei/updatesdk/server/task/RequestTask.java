/*
 * Runs one ServerRequest as an Android AsyncTask and turns the HTTP reply into a BaseBean for a
 * ResponseCallback. start() queues the task on an executor. doInBackground registers it with
 * TaskManager and calls requestWithRetry, which repeats doRequest while shouldRetry accepts the
 * response code. It then stores the bean in result and reports it through onBackgroundResult on
 * the worker thread. onPostExecute later removes the task from TaskManager and passes the same
 * stored bean to onCompleted. retryCount, httpClient and result are shared by these steps, and
 * cancelRequest can reach the in-flight client from another thread.
 */
package com.huawei.updatesdk.server.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.base.log.ErrorLog;
import com.huawei.updatesdk.core.foundation.http.HttpClient;
import com.huawei.updatesdk.core.common.log.impl.writer.Logger;
import com.huawei.updatesdk.cache.StringUtils;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.core.server.task.bean.BaseBean;
import com.huawei.updatesdk.core.server.task.bean.ResponseCallback;
import com.huawei.updatesdk.core.server.task.bean.ServerRequest;
import com.huawei.updatesdk.tasks.TaskManager;
import com.huawei.updatesdk.tasks.UserAgent;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class RequestTask extends AsyncTask<ServerRequest, Void, BaseBean> {
    private ResponseCallback callback;
    protected ServerRequest request;
    private BaseBean result = null;
    private HttpClient httpClient = null;
    /**
     * Incremented only by shouldRetry and never reset, so it counts retries over the task's whole
     * life.
     */
    private int retryCount = 0;

    public RequestTask(ServerRequest request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    private BaseBean parseResponse(String body, BaseBean outBean) {
        try {
            // If parsing throws, the response code is left as the freshly created bean had it, and
            // the exception is only logged.
            outBean.fromJson(new JSONObject(body));
            outBean.setResponseCode(0);
        } catch (Exception e) {
            Logger.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), e);
        }
        return outBean;
    }

    /**
     * Expects a non-null Throwable, because toString() is called on it whenever the bean exists.
     */
    private void setErrorState(BaseBean bean, int resultCode, BaseBean.ResponseStatus status, Throwable e) {
        if (bean != null) {
            bean.setResponseCode(resultCode);
            bean.setResponseStatus(status);
            bean.setErrorReason(e.toString());
        }
    }

    /**
     * The order of checks matters: SocketTimeoutException and ConnectTimeoutException are
     * InterruptedIOException subclasses, so testing them first gives code 2, which is retried,
     * instead of code 0, which is not. IOException comes last because all the earlier IO types
     * extend it. Codes 1 and 2 trigger a retry in shouldRetry.
     */
    private void handleException(BaseBean bean, Throwable e, String url) {
        if (e instanceof ConnectException) {
            setErrorState(bean, 1, BaseBean.ResponseStatus.CONNECT_EXCEPTION, e);
        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            setErrorState(bean, 2, BaseBean.ResponseStatus.CONNECT_EXCEPTION, e);
        } else if (e instanceof IllegalArgumentException) {
            setErrorState(bean, 5, BaseBean.ResponseStatus.PARAM_ERROR, e);
        } else if (e instanceof IllegalAccessException) {
            setErrorState(bean, 1, BaseBean.ResponseStatus.UNKNOWN_EXCEPTION, e);
        } else if (e instanceof ArrayIndexOutOfBoundsException) {
            setErrorState(bean, 6, BaseBean.ResponseStatus.ARRAY_INDEX_ERROR, e);
        } else if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
            setErrorState(bean, 0, BaseBean.ResponseStatus.INTERRUPTED, e);
            ErrorLog.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } else if (e instanceof IOException) {
            setErrorState(bean, 1, BaseBean.ResponseStatus.IO_EXCEPTION, e);
        } else if (bean != null) {
            bean.setErrorReason(e.toString());
        }
        logException(url, e);
    }

    private void logException(String url, Throwable e) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringDecoder.decodeString("").intern());
        stringBuilder.append(StringDecoder.decodeString("").intern()).append(e.getClass().getName());
        stringBuilder.append(StringDecoder.decodeString("").intern()).append(url);
        stringBuilder.append(StringDecoder.decodeString("").intern()).append(request.getMethod());
        stringBuilder.append(StringDecoder.decodeString("").intern() + this.retryCount);
        String errorMsg = stringBuilder.toString();
        String tag = StringDecoder.decodeString("").intern();
        Logger.error(tag, errorMsg, e);
        ErrorLog.error(tag, StringDecoder.decodeString("").intern() + errorMsg);
    }

    private boolean isInvalidUrl(String url) {
        // Applied to the response body, so an empty or unwrapped body becomes code 1
        // INVALID_RESPONSE in doRequest and is retried.
        return TextUtils.isEmpty(url) || !StringUtils.isWrapped(url);
    }

    private void deliverResult(BaseBean bean) {
        String messagePrefix = StringDecoder.decodeString("").intern();
        // When the task was cancelled, or no callback is set, nothing is delivered.
        if (!this.isCancelled() && this.callback != null) {
            BaseBean.ResponseStatus responseStatus;
            // For a missing bean, a method-specific instance is created if possible and marked
            // UNKNOWN_EXCEPTION; otherwise a plain BaseBean is marked PARAM_ERROR. Both get code
            // 1.
            if (bean == null) {
                String tag = StringDecoder.decodeString("").intern();
                Logger.warn(tag, StringDecoder.decodeString("").intern());
                try {
                    bean = BeanRegistry.createInstance(request.getMethod());
                } catch (InstantiationException e) {
                    Logger.error(tag, messagePrefix + request.getMethod(), e);
                } catch (IllegalAccessException e) {
                    Logger.error(tag, messagePrefix + request.getMethod(), e);
                }
                if (bean == null) {
                    bean = new BaseBean();
                    responseStatus = BaseBean.ResponseStatus.PARAM_ERROR;
                } else {
                    responseStatus = BaseBean.ResponseStatus.UNKNOWN_EXCEPTION;
                }
                bean.setResponseStatus(responseStatus);
                bean.setResponseCode(1);
            }
            callback.onCompleted(request, bean);
        }
    }

    private void logResult(String body) {
        String tag = StringDecoder.decodeString("").intern();
        // Logs one of two fixed messages depending on whether the body is empty; the body text
        // itself is not written.
        if (TextUtils.isEmpty(body)) {
            body = StringDecoder.decodeString("").intern();
        } else {
            body = StringDecoder.decodeString("").intern();
        }
        ErrorLog.error(tag, body);
    }

    private boolean shouldRetry(BaseBean resultBean) {
        if (this.isCancelled()) {
            return false;
        } else if (resultBean.getResponseCode() == 1 || resultBean.getResponseCode() == 2) {
            int previousCount = this.retryCount++;
            String tag = StringDecoder.decodeString("").intern();
            String resultCode = StringDecoder.decodeString("").intern();
            // at most three retries
            if (previousCount >= 3) {
                Logger.info(tag, StringDecoder.decodeString("").intern() + this.retryCount + resultCode + resultBean.getResponseCode());
                return false;
            } else {
                Logger.info(tag, StringDecoder.decodeString("").intern() + this.retryCount + resultCode + resultBean.getResponseCode());
                return true;
            }
        } else {
            return false;
        }
    }

    private String getDeviceId() {
        // Falls back to a fixed value when the user agent is empty. The value is passed to
        // HttpClient.execute.
        String deviceId = UserAgent.getUserAgent();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = StringDecoder.decodeString("").intern();
        }
        return deviceId;
    }

    private void notifyCallback() {
        // Uses the field stored by requestWithRetry rather than the onPostExecute argument; in
        // this flow both refer to the same bean.
        deliverResult(this.result);
    }

    protected BaseBean doRequest() {
        String BODY_LABEL = StringDecoder.decodeString("").intern();
        String URL_LABEL = StringDecoder.decodeString("").intern();
        String LOG_TAG = StringDecoder.decodeString("").intern();
        String url = null;
        String postData = null;
        BaseBean bean = null;
        BaseBean resultBean = null;
        try {
            // If this throws, bean stays null. handleException then skips the state update, and
            // the PARAM_ERROR fallback below supplies the result.
            resultBean = BeanRegistry.createInstance(request.getMethod());
            bean = resultBean;
            if (!NetworkUtil.isNetworkAvailable(ContextProvider.getInstance().getContext())) {
                // Code 3 is not retried, so having no network ends the request after one attempt.
                bean.setResponseCode(3);
                bean.setResponseStatus(BaseBean.ResponseStatus.NO_NETWORK);
            } else {
                postData = request.getBody();
                url = request.getUrl();
                Logger.info(LOG_TAG, StringDecoder.decodeString("").intern() + request.getMethod() + URL_LABEL + url + BODY_LABEL + postData);
                // A new client is made for each attempt and kept in the field so that
                // cancelRequest can reach it while execute blocks.
                HttpClient client = this.httpClient = new HttpClient();
                HttpClient.HttpResult result = client.execute(url, postData, StringDecoder.decodeString("").intern(), getDeviceId(), ContextProvider.getInstance().getContext());
                String respStr = result.getBody();
                bean.setHttpCode(result.getStatusCode());
                ErrorLog.info(LOG_TAG, StringDecoder.decodeString("").intern() + bean.getHttpCode());
                // server errors are returned without parsing the body
                if (result.getStatusCode() / 100 == 5) {
                    bean.setResponseCode(0);
                } else if (isInvalidUrl(respStr)) {
                    bean.setResponseCode(1);
                    bean.setResponseStatus(BaseBean.ResponseStatus.INVALID_RESPONSE);
                    logResult(respStr);
                } else {
                    resultBean = parseResponse(respStr, bean);
                    Logger.info(LOG_TAG, StringDecoder.decodeString("").intern() + request.getMethod() + URL_LABEL + url + BODY_LABEL + postData + StringDecoder.decodeString("").intern() + resultBean.toJson());
                    bean = resultBean;
                }
            }
        } catch (Throwable e) {
            handleException(bean, e, url);
        }
        // This guarantees a non-null return, so shouldRetry never receives null.
        if (resultBean == null) {
            resultBean = new BaseBean();
            resultBean.setResponseCode(5);
            resultBean.setResponseStatus(BaseBean.ResponseStatus.PARAM_ERROR);
        }
        return resultBean;
    }

    @Override
    protected BaseBean doInBackground(ServerRequest... params) {
        Logger.info(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + this.request.getMethod());
        // Registered before the request runs so that the task is tracked for as long as its
        // network work lasts.
        TaskManager.addTask(this);
        BaseBean resultBean = requestWithRetry();
        // Runs on the worker thread before onPostExecute, and is called even when the task has
        // been cancelled.
        if (this.callback != null) {
            this.callback.onBackgroundResult(this.request, resultBean);
        }
        return resultBean;
    }

    @Override
    protected void onPostExecute(BaseBean result) {
        Logger.info(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + this.request.getMethod());
        // AsyncTask calls onPostExecute only for tasks that were not cancelled.
        TaskManager.getTasks().remove(this);
        notifyCallback();
    }

    public final void start(Executor executor) {
        // doInBackground ignores this argument and reads the request field.
        executeOnExecutor(executor, new ServerRequest[]{this.request});
    }

    /**
     * Cancels only the current HTTP client; it does not call cancel() on the task, so
     * isCancelled() stays false and a later attempt builds a new client.
     */
    public void cancelRequest() {
        HttpClient client = this.httpClient;
        if (client != null) {
            client.cancel();
            this.httpClient = null;
        }
    }

    /**
     * Public and final, so it can also be called directly on the current thread; the result field
     * is updated either way.
     */
    public final BaseBean requestWithRetry() {
        BaseBean resultBean = null;
        do {
            // The log line appears only from the second pass on, since the first pass has no
            // previous bean.
            if (this.retryCount > 0 && resultBean != null) {
                Logger.info(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + resultBean.getResponseCode() + StringDecoder.decodeString("").intern() + this.retryCount);
            }
            resultBean = doRequest();
        } while (shouldRetry(resultBean));
        this.result = resultBean;
        return resultBean;
    }
}
