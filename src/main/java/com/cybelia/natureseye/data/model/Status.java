package com.cybelia.natureseye.data.model;

/**
 * Answer of the delete endpoints. Callers only wait for it to arrive.
 */
public class Status {

    /**
     * No args constructor for use in serialization
     *
     */
    public Status() {
    }
}
