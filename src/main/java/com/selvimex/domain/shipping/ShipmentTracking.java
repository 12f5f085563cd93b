/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.selvimex.domain.shipping;

public class ShipmentTracking {

}
