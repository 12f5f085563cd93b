/*
 * Holds a signed-in user's profile, login id, email, business entity and brand list, plus a locale
 * and a brand in fields named transient. Despite those names they are ordinary fields, since the
 * Java transient modifier is not used. The fields are independent: setting businessEntity does not
 * fill userBrands, even though BusinessEntity carries its own brand list, so callers set both when
 * both are needed.
 */
package com.selvimex.domain.auth;

import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityBrand;
import com.selvimex.domain.localization.Locale;
import com.selvimex.domain.user.TransientBrand;
import com.selvimex.domain.user.UserProfile;
import java.util.List;

public class User {

	private UserProfile userProfile;
	/**
	 * The fully qualified name makes clear this is the domain Locale from
	 * com.selvimex.domain.localization, not java.util.Locale.
	 */
	private com.selvimex.domain.localization.Locale transientLocale;
	private TransientBrand transientBrand;
	private String loginId;
	private String email;
	private BusinessEntity businessEntity;
	/**
	 * Stored by reference and null until set; nothing here derives it from the brands of
	 * businessEntity.
	 */
	private List<BusinessEntityBrand> userBrands;

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public com.selvimex.domain.localization.Locale getTransientLocale() {
		return transientLocale;
	}

	public void setTransientLocale(com.selvimex.domain.localization.Locale transientLocale) {
		this.transientLocale = transientLocale;
	}

	public TransientBrand getTransientBrand() {
		return transientBrand;
	}

	public void setTransientBrand(TransientBrand transientBrand) {
		this.transientBrand = transientBrand;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public BusinessEntity getBusinessEntity() {
		return businessEntity;
	}

	public void setBusinessEntity(BusinessEntity businessEntity) {
		this.businessEntity = businessEntity;
	}

	public List<BusinessEntityBrand> getUserBrands() {
		return userBrands;
	}

	public void setUserBrands(List<BusinessEntityBrand> userBrands) {
		this.userBrands = userBrands;
	}
}
