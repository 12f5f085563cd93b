/*
 * Holds one address part as a list of type tags plus its long name, read and written through plain
 * accessors.
 */
package models;

import java.util.List;

public class AddressComponents {

	private List<String> types;
	private String long_name;

	public List<String> getTypes() {
		return types;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}

	public String getLong_name() {
		return long_name;
	}

	public void setLong_name(String long_name) {
		this.long_name = long_name;
	}
}
