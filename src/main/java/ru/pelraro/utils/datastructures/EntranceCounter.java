package ru.pelraro.utils.datastructures;

/**
 * How many times a user entered the application, kept as its decimal text; no text or text that is
 * not a count reads as none.
 */
public class EntranceCounter {

    private int count;

    public EntranceCounter(String serialized) {
        try {
            count = serialized == null ? 0 : Math.max(0, Integer.parseInt(serialized.trim()));
        } catch (NumberFormatException e) {
            count = 0;
        }
    }

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public String serialize() {
        return String.valueOf(count);
    }
}
