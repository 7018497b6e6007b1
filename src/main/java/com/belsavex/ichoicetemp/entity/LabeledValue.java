/*
 * Read-only pairing of an integer value with a display label; the no-argument constructor leaves
 * value 0 and label null.
 */
package com.belsavex.ichoicetemp.entity;

public class LabeledValue {
    private int value;
    private String label;

    public LabeledValue() {
    }

    public LabeledValue(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
