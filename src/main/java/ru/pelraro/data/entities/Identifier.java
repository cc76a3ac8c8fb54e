package ru.pelraro.data.entities;

/**
 * An item known by an id of type ID (server id, login, ...).
 */
public interface Identifier<ID> {

    ID getId();

    void setId(ID id);
}
