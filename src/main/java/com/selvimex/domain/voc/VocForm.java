/*
 * Wraps one FormInstance, which stays null until set through the setter.
 */
package com.selvimex.domain.voc;

import com.selvimex.domain.form.FormInstance;

public class VocForm {

	private FormInstance formInstance;

	public FormInstance getFormInstance() {
		return formInstance;
	}

	public void setFormInstance(FormInstance formInstance) {
		this.formInstance = formInstance;
	}
}
