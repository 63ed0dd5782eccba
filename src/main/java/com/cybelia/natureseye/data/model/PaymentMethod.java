/*
 * An empty model class that declares no fields, accessors or behaviour.
 */
package com.cybelia.natureseye.data.model;

public class PaymentMethod {
}
