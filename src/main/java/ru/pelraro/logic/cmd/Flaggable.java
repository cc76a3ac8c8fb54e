/*
 * Exposes a flag state through a getter, a setter and a field name.
 */
package ru.pelraro.logic.cmd;

public interface Flaggable {
    String getFlagMarkableFieldName();
    boolean isFlagged();
    void setFlagged(boolean flagged);
}
