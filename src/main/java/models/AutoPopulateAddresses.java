/*
 * Pairs a name with a list of AddressComponents through plain get/set pairs without checks, so
 * both fields stay null until set.
 */
package models;

import java.util.List;

public class AutoPopulateAddresses {

	private String name;
	private List<AddressComponents> address_components;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AddressComponents> getAddress_components() {
		return address_components;
	}

	public void setAddress_components(List<AddressComponents> address_components) {
		this.address_components = address_components;
	}
}
