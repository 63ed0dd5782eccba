/*
 * An empty class with no fields or methods; its instances carry no data.
 */
package com.cybelia.natureseye.data.model;

public class Result {
}
