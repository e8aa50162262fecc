/*
 * Runs ProfileTask's result handling twice on one task, once with a success code and once with an
 * error code. It checks each completion source and the exit reports that PushBiUtil records.
 */
package com.huawei.hms.push.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.task.PushClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.push.utils.PushBiUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTaskTest {
    /** J15: code 0 completes the task, another code fails it with that code; both send an exit report. */
    @Test
    public void resultHandling() {
        // The report list is static, so it is cleared first and then holds only this test's two
        // entries.
        PushBiUtil.clear();
        PushClient client = new PushClient(RuntimeEnvironment.getApplication());
        ProfileTask task = new ProfileTask("uri", "{}", "t");

        TaskCompletionSource<Void> ok = new TaskCompletionSource<>();
        task.doExecute(client, new ResponseErrorCode(0, ""), "{}", ok);
        assertTrue(ok.isComplete());
        assertNull(ok.getException());

        TaskCompletionSource<Void> failed = new TaskCompletionSource<>();
        task.doExecute(client, new ResponseErrorCode(907, "bad"), "{}", failed);
        assertEquals(907, ((ApiException) failed.getException()).getStatusCode());

        // Each exit report is the task's URI, a colon and the result code, in call order: "uri:0",
        // then "uri:907".
        assertEquals(Arrays.asList("uri:0", "uri:907"), PushBiUtil.getExitReports());
    }
}
