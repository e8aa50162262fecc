package com.igexin.base.api;

import com.igexin.base.task.LogBuffer;

/** The debug log file: lines go to a {@link LogBuffer}, which the flush scheduler writes encrypted to the path. */
public final class Logger {

    private final LogBuffer buffer = new LogBuffer();

    private Logger() {
    }

    public void enableLog(boolean enabled) {
        buffer.enableLog(enabled);
    }

    public void log(String line) {
        buffer.log(line);
    }

    public static final class Builder {
        private String path;
        private boolean enabled = true;

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder enableLog(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Logger build() {
            Logger logger = new Logger();
            logger.buffer.filePath = path;
            logger.buffer.enableLog(enabled);
            return logger;
        }
    }
}
