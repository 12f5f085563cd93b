/*
 * Gives an entity a set of numbered spare slots in three kinds: Long values, String values and
 * String codes. It is a plain mutable bean with 25 fields, each with a matching getter and setter,
 * no logic, and every slot null until set; what a slot holds is up to the code that fills it.
 */
package com.selvimex.domain.common;

public class EntityExtension {

	/**
	 * Slot numbers do not line up across kinds: Long slots exist for 01, 03, 04, 06, 07 and 08;
	 * Value slots for 01 to 06, 08, 11, 14 and 15; Code slots for 01, 02, 03, 05, 06, 07, 09, 10
	 * and 13. For example, slot 02 has a Value and a Code but no Long, and slot 09 has only a
	 * Code.
	 */
	private Long extn01Long;
	private String extn14Value;
	private String extn15Value;
	private String extn11Value;
	private String extn13Code;
	private String extn03Value;
	/**
	 * extn01Value, extn01Code and extn01Long are three separate fields; setting one never changes
	 * the others, so a shared number carries no shared value.
	 */
	private String extn01Value;
	private String extn06Code;
	private String extn05Code;
	private String extn09Code;
	private String extn02Value;
	private String extn04Value;
	/**
	 * Code and Value slots are both plain Strings; nothing here limits a Code to a fixed set, so
	 * the split between them is by name only.
	 */
	private String extn01Code;
	/**
	 * Long slots are boxed, so null marks an empty slot and stays distinct from 0L.
	 */
	private Long extn03Long;
	private Long extn08Long;
	private Long extn04Long;
	private Long extn06Long;
	private Long extn07Long;
	private String extn07Code;
	private String extn10Code;
	private String extn02Code;
	private String extn03Code;
	private String extn08Value;
	private String extn06Value;
	private String extn05Value;

	/**
	 * Fields are declared in no numeric order and the accessors follow that order; the order has
	 * no effect on behaviour.
	 */
	public Long getExtn01Long() {
		return extn01Long;
	}

	public void setExtn01Long(Long extn01Long) {
		this.extn01Long = extn01Long;
	}

	public String getExtn14Value() {
		return extn14Value;
	}

	public void setExtn14Value(String extn14Value) {
		this.extn14Value = extn14Value;
	}

	public String getExtn15Value() {
		return extn15Value;
	}

	public void setExtn15Value(String extn15Value) {
		this.extn15Value = extn15Value;
	}

	public String getExtn11Value() {
		return extn11Value;
	}

	public void setExtn11Value(String extn11Value) {
		this.extn11Value = extn11Value;
	}

	public String getExtn13Code() {
		return extn13Code;
	}

	public void setExtn13Code(String extn13Code) {
		this.extn13Code = extn13Code;
	}

	public String getExtn03Value() {
		return extn03Value;
	}

	public void setExtn03Value(String extn03Value) {
		this.extn03Value = extn03Value;
	}

	public String getExtn01Value() {
		return extn01Value;
	}

	public void setExtn01Value(String extn01Value) {
		this.extn01Value = extn01Value;
	}

	public String getExtn06Code() {
		return extn06Code;
	}

	public void setExtn06Code(String extn06Code) {
		this.extn06Code = extn06Code;
	}

	public String getExtn05Code() {
		return extn05Code;
	}

	public void setExtn05Code(String extn05Code) {
		this.extn05Code = extn05Code;
	}

	public String getExtn09Code() {
		return extn09Code;
	}

	public void setExtn09Code(String extn09Code) {
		this.extn09Code = extn09Code;
	}

	public String getExtn02Value() {
		return extn02Value;
	}

	public void setExtn02Value(String extn02Value) {
		this.extn02Value = extn02Value;
	}

	public String getExtn04Value() {
		return extn04Value;
	}

	public void setExtn04Value(String extn04Value) {
		this.extn04Value = extn04Value;
	}

	public String getExtn01Code() {
		return extn01Code;
	}

	public void setExtn01Code(String extn01Code) {
		this.extn01Code = extn01Code;
	}

	public Long getExtn03Long() {
		return extn03Long;
	}

	public void setExtn03Long(Long extn03Long) {
		this.extn03Long = extn03Long;
	}

	public Long getExtn08Long() {
		return extn08Long;
	}

	public void setExtn08Long(Long extn08Long) {
		this.extn08Long = extn08Long;
	}

	public Long getExtn04Long() {
		return extn04Long;
	}

	public void setExtn04Long(Long extn04Long) {
		this.extn04Long = extn04Long;
	}

	public Long getExtn06Long() {
		return extn06Long;
	}

	public void setExtn06Long(Long extn06Long) {
		this.extn06Long = extn06Long;
	}

	public Long getExtn07Long() {
		return extn07Long;
	}

	public void setExtn07Long(Long extn07Long) {
		this.extn07Long = extn07Long;
	}

	public String getExtn07Code() {
		return extn07Code;
	}

	public void setExtn07Code(String extn07Code) {
		this.extn07Code = extn07Code;
	}

	public String getExtn10Code() {
		return extn10Code;
	}

	public void setExtn10Code(String extn10Code) {
		this.extn10Code = extn10Code;
	}

	public String getExtn02Code() {
		return extn02Code;
	}

	public void setExtn02Code(String extn02Code) {
		this.extn02Code = extn02Code;
	}

	public String getExtn03Code() {
		return extn03Code;
	}

	public void setExtn03Code(String extn03Code) {
		this.extn03Code = extn03Code;
	}

	public String getExtn08Value() {
		return extn08Value;
	}

	public void setExtn08Value(String extn08Value) {
		this.extn08Value = extn08Value;
	}

	public String getExtn06Value() {
		return extn06Value;
	}

	public void setExtn06Value(String extn06Value) {
		this.extn06Value = extn06Value;
	}

	public String getExtn05Value() {
		return extn05Value;
	}

	public void setExtn05Value(String extn05Value) {
		this.extn05Value = extn05Value;
	}
}
