package com.huawei.updatesdk.service.bean;

import com.huawei.updatesdk.core.server.task.bean.ServerRequest;

/**
 * A request that TaskManager runs on its pool.
 */
public abstract class TaskRequest extends ServerRequest {
}
