package ru.pelraro.util.scheduling;

/**
 * A job and how {@link JobRunner} runs it: only with a network, again with a growing delay after a
 * failure, and whether it is meant to outlive the process.
 */
public class JobParams {

    private final Job job;
    private final boolean networkRequired;
    private final boolean persisted;
    private final boolean backoff;

    private JobParams(Builder builder) {
        job = builder.job;
        networkRequired = builder.networkRequired;
        persisted = builder.persisted;
        backoff = builder.backoff;
    }

    public Job getJob() {
        return job;
    }

    public boolean isNetworkRequired() {
        return networkRequired;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean isBackoff() {
        return backoff;
    }

    public static class Builder {
        private final Job job;
        private boolean networkRequired;
        private boolean persisted;
        private boolean backoff;

        public Builder(Job job) {
            this.job = job;
        }

        public Builder requireNetwork() {
            networkRequired = true;
            return this;
        }

        public Builder persisted() {
            persisted = true;
            return this;
        }

        public Builder withBackoff() {
            backoff = true;
            return this;
        }

        public JobParams build() {
            return new JobParams(this);
        }
    }
}
