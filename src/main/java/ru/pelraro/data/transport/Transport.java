package ru.pelraro.data.transport;

/**
 * The way a mailbox talks to its server (HTTP API or IMAP), chosen by the profile's transport
 * type. Its command factories join here with the server commands that use them.
 */
public interface Transport {
}
