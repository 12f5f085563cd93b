/*
 * Declares no fields or methods, so an instance carries no values.
 */
package com.selvimex.domain.branding;

public class MZGlobalSearchCardBrandProperties {

}
