/*
 * Reports the result of a tag removal to the app through the unsubscribe callback, with a
 * TagSyncCommand as the handler.
 */
package com.vivo.push.click;

import java.util.List;

/** The tag form of {@link UnsubscribeResultTask}. */
final class RemoveTagsTask extends UnsubscribeResultTask {
    RemoveTagsTask(TagSyncCommand handler, int code, List<String> tags, List<String> aliases, String requestId) {
        super(handler, code, tags, aliases, requestId);
    }
}
