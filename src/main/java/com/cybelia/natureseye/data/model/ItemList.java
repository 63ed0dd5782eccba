/*
 * Holds one page of a paged list answer as Gson reads it; only getters exist, so after parsing the
 * fields change only through the returned list.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a list answer. The element type comes from the Retrofit method's declared return
 * type, so Gson builds T objects for the items. 'next' is the cursor to send back for the following
 * page and is null on the last page; 'count' is the number of items in this page.
 */
public class ItemList<T> {
    /**
     * Gson builds T objects only when the declared type carries the type argument; a raw ItemList
     * would get maps instead.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<T> items;

    @SerializedName("next")
    @Expose
    private String next;

    /**
     * Boxed, so it stays null when the key is absent and callers that unbox it must allow for
     * that.
     */
    @SerializedName("count")
    @Expose
    private Integer count;

    /**
     * No args constructor for use in serialization
     *
     */
    public ItemList() {
    }

    /**
     * Returns the stored list itself; a missing key leaves null.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public String getNext() {
        return next;
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public String toString() {
        // The cursor is wrapped in quotes as it is, so a null cursor prints as 'null' in quotes.
        return "ItemList{"
                + "items=" + items
                + ", next='" + next + "\'"
                + ", count=" + count
                + "}";
    }
}
