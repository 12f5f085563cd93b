/*
 * Holds one postal address as a mutable bean: up to four free-text lines, city, state, country,
 * zip with a separate zip extension, an email, a type string and an id, plus a list of phones for
 * the address. Every field starts null and every setter stores its argument as given, with no
 * checks or trimming, so callers decide which fields must be present.
 */
package com.selvimex.domain.common;

import java.util.List;

public class EntityAddress {

	private String address1;
	private String address2;
	private String address3;
	private String city;
	/**
	 * State and Country are objects rather than plain codes; Country has no import, so it resolves
	 * to a class in this same package.
	 */
	private State state;
	private Country country;
	private String zip;
	/**
	 * The phone list is stored by reference: the getter returns the same list, so adding to it
	 * changes this address, and it is null, not empty, until set.
	 */
	private List<EntityAddressPhone> addressPhones;
	private Long id;
	private String type;
	private String zipExt;
	private String address4;
	private String email;

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public List<EntityAddressPhone> getAddressPhones() {
		return addressPhones;
	}

	public void setAddressPhones(List<EntityAddressPhone> addressPhones) {
		this.addressPhones = addressPhones;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getZipExt() {
		return zipExt;
	}

	public void setZipExt(String zipExt) {
		this.zipExt = zipExt;
	}

	public String getAddress4() {
		return address4;
	}

	public void setAddress4(String address4) {
		this.address4 = address4;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
