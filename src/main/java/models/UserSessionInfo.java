/*
 * Carries a signed-in user's session details: name, login, id, email and codes as text, the
 * business entity, tenant, profile and brand objects, two locales, a timezone string and a role
 * list. Every field is a plain get/set pair with no checks or defaults, so any field is null until
 * set and lists and objects are kept as passed in.
 */
package models;

import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.common.Tenant;
import com.selvimex.domain.localization.Locale;
import com.selvimex.domain.user.TransientBrand;
import com.selvimex.domain.user.UserProfile;
import java.util.List;

public class UserSessionInfo {

	private String name;
	private BusinessEntity businessEntity;
	private Tenant tenant;
	private String loginId;
	private String id;
	/**
	 * This field and locale below spell out the common package's Locale by its full name, because
	 * the simple name Locale is imported from the localization package; changing that import would
	 * not change these two types.
	 */
	private com.selvimex.domain.common.Locale transientLocale;
	private String email;
	private com.selvimex.domain.common.Locale locale;
	private TransientBrand transientBrand;
	private UserProfile userProfile;
	private String typeCode;
	private String code;
	private String timezone;
	/**
	 * The setter keeps the caller's list, so later changes made to it, or made through getRoles,
	 * show up on this session.
	 */
	private List<String> roles;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BusinessEntity getBusinessEntity() {
		return businessEntity;
	}

	public void setBusinessEntity(BusinessEntity businessEntity) {
		this.businessEntity = businessEntity;
	}

	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public com.selvimex.domain.common.Locale getTransientLocale() {
		return transientLocale;
	}

	public void setTransientLocale(com.selvimex.domain.common.Locale transientLocale) {
		this.transientLocale = transientLocale;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public com.selvimex.domain.common.Locale getLocale() {
		return locale;
	}

	public void setLocale(com.selvimex.domain.common.Locale locale) {
		this.locale = locale;
	}

	public TransientBrand getTransientBrand() {
		return transientBrand;
	}

	public void setTransientBrand(TransientBrand transientBrand) {
		this.transientBrand = transientBrand;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}
}
