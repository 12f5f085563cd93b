/*
 * Holds one contact person: name, primary and alternate email addresses, phone, alternate phone
 * and fax each with its own extension field, plus contact type, department, preferred contact
 * method, one generic attribute and an id. It is a mutable bean with no logic: every field starts
 * null and each setter stores its argument unchanged, so no field is required.
 */
package com.selvimex.domain.common;

public class EntityContact {

	private String email;
	private String firstName;
	private String lastName;
	private String phone;
	/**
	 * Each extension field is independent of its number: an extension may be set while phone is
	 * null, and clearing phone leaves phoneExt as it was.
	 */
	private String phoneExt;
	private Long id;
	private String alternatePhone;
	private String alternatePhoneExt;
	private String fax;
	private String faxExt;
	private String alternateEmail2;
	private String alternateEmail1;
	/**
	 * The extension object is held by reference, so changes made through getExtension() show up in
	 * this contact; it starts null, so callers must check before reading its slots.
	 */
	private EntityExtension extension;
	private String contactType;
	private String department;
	/**
	 * preferredContactMethod is free text and is not checked against the fields that are filled,
	 * so it may name a method whose value is null.
	 */
	private String preferredContactMethod;
	private String contactAttribute1;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoneExt() {
		return phoneExt;
	}

	public void setPhoneExt(String phoneExt) {
		this.phoneExt = phoneExt;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAlternatePhone() {
		return alternatePhone;
	}

	public void setAlternatePhone(String alternatePhone) {
		this.alternatePhone = alternatePhone;
	}

	public String getAlternatePhoneExt() {
		return alternatePhoneExt;
	}

	public void setAlternatePhoneExt(String alternatePhoneExt) {
		this.alternatePhoneExt = alternatePhoneExt;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getFaxExt() {
		return faxExt;
	}

	public void setFaxExt(String faxExt) {
		this.faxExt = faxExt;
	}

	public String getAlternateEmail2() {
		return alternateEmail2;
	}

	public void setAlternateEmail2(String alternateEmail2) {
		this.alternateEmail2 = alternateEmail2;
	}

	public String getAlternateEmail1() {
		return alternateEmail1;
	}

	public void setAlternateEmail1(String alternateEmail1) {
		this.alternateEmail1 = alternateEmail1;
	}

	public EntityExtension getExtension() {
		return extension;
	}

	public void setExtension(EntityExtension extension) {
		this.extension = extension;
	}

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPreferredContactMethod() {
		return preferredContactMethod;
	}

	public void setPreferredContactMethod(String preferredContactMethod) {
		this.preferredContactMethod = preferredContactMethod;
	}

	public String getContactAttribute1() {
		return contactAttribute1;
	}

	public void setContactAttribute1(String contactAttribute1) {
		this.contactAttribute1 = contactAttribute1;
	}
}
