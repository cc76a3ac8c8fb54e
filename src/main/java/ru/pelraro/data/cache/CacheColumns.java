package ru.pelraro.data.cache;

/**
 * What a {@link QueryFilter} compares in the stored mails and threads: their account, folder and
 * thread.
 */
public enum CacheColumns {
    ACCOUNT,
    FOLDER_ID,
    THREAD_ID
}
