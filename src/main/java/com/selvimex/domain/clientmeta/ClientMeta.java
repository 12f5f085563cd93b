/*
 * Describes one node of client metadata with a code, a label code and name, an entity key and a
 * list of attributes. Because childrens holds further ClientMeta nodes, the metadata forms a tree
 * that readers walk recursively. A null or empty childrens list means the node has nothing below
 * it, which is where such a walk stops.
 */
package com.selvimex.domain.clientmeta;

import java.util.List;

public class ClientMeta {

	private String entityKey;
	private List<ClientMeta> childrens;
	private List<ClientMetaAttribute> attributes;
	private String labelCode;
	private String code;
	private String labelName;

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public List<ClientMeta> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<ClientMeta> childrens) {
		this.childrens = childrens;
	}

	public List<ClientMetaAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<ClientMetaAttribute> attributes) {
		this.attributes = attributes;
	}

	public String getLabelCode() {
		return labelCode;
	}

	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
}
