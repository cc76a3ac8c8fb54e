package ru.pelraro.imageloader;

/**
 * The memory ran out while a picture file was decoded: which file, at which size, and how the
 * memory stood then.
 */
public class DecodeBitmapFileMemoryError extends OutOfMemoryError {

    public DecodeBitmapFileMemoryError(String message) {
        super(message);
    }

    /**
     * Makes the error once the memory's state is known.
     */
    public static class Builder {

        private final String path;
        private final int width;
        private final int height;
        private final Throwable cause;

        public Builder(String path, int width, int height, Throwable cause) {
            this.path = path;
            this.width = width;
            this.height = height;
            this.cause = cause;
        }

        public DecodeBitmapFileMemoryError build(String memoryInfo) {
            DecodeBitmapFileMemoryError error = new DecodeBitmapFileMemoryError(
                    "Out of memory decoding " + path + " to " + width + "x" + height + "; " + memoryInfo);
            error.initCause(cause);
            return error;
        }
    }

    /**
     * Carries the builder of the error out of the decoder to a caller that can tell the memory's
     * state.
     */
    public static class HolderException extends Exception {

        private final Builder builder;

        public HolderException(Builder builder) {
            this.builder = builder;
        }

        public Builder getBuilder() {
            return builder;
        }
    }
}
