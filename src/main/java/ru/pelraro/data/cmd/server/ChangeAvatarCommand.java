package ru.pelraro.data.cmd.server;

/**
 * The avatar upload command; only its progress value is here yet (the command itself is still missing).
 */
public class ChangeAvatarCommand {

    /**
     * How far the avatar upload has got: bytes sent of the total.
     */
    public static class Progress {

        private final long progress;
        private final long total;

        public Progress(long progress, long total) {
            this.progress = progress;
            this.total = total;
        }

        public long getProgress() {
            return progress;
        }

        public long getTotal() {
            return total;
        }
    }
}
