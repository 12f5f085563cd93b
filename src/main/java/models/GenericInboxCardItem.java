/*
 * Holds one label, key and value triple of text for an inbox card; each field is a plain get/set
 * pair with no checks.
 */
package models;

public class GenericInboxCardItem {

	private String label;
	private String key;
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
