/*
 * Holds the data for one card entry as a mutable bean of plain strings: an item id, a record id
 * and status, a sync flag, an item type and a display key, and four numbered key slots. Each slot
 * has a value, a DomainPath string, a title and a locale code. Each field is read and written only
 * through its own getter and setter. There is no logic, default or check, so a field that was
 * never set stays null, and fields that belong together are never kept in step.
 */
package models;

public class CardItem {
	
	/**
	 * itemId, recordId and recordIdDomainPath are separate strings, and setting one never changes
	 * another.
	 */
	private String itemId;
	private String recordId;
	private String recordIdDomainPath;
	
	/**
	 * There is one DomainPath string for each of the four key slots, stored apart from that slot's
	 * value, title and locale code.
	 */
	private String firstKeyDomainPath;
	private String secondKeyDomainPath;
	private String thirdKeyDomainPath;
	private String forthKeyDomainPath;
	
	/**
	 * This flag is kept as a String rather than a boolean, so callers compare its text instead of
	 * testing a true or false value.
	 */
	private String syncReady;
	private String itemType;
	private String displayKey;
	
	/**
	 * These are the key values for slots one to four. A slot left unset stays null, and no method
	 * checks that a filled slot also has its DomainPath, title or locale code.
	 */
	private String firstKey;
	private String secondKey;
	private String thirdKey;
	private String forthKey;
	
	private String firstKeyTitle;
	private String firstKeyLocaleCode;

	private String secondKeyTitle;
	private String secondKeyLocaleCode;

	private String thirdKeyTitle;
	private String thirdKeyLocaleCode;

	private String forthKeyTitle;
	private String forthKeyLocaleCode;
	
	/**
	 * recordStatus sits beside recordStatusDomainPath in the same way that recordId sits beside
	 * recordIdDomainPath.
	 */
	private String recordStatus;
	private String recordStatusDomainPath;
	
	public String getRecordStatusDomainPath() {
		return recordStatusDomainPath;
	}
	public void setRecordStatusDomainPath(String recordStatusDomainPath) {
		this.recordStatusDomainPath = recordStatusDomainPath;
	}
	public String getRecordStatus() {
		return recordStatus;
	}
	public void setRecordStatus(String recordStatus) {
		this.recordStatus = recordStatus;
	}
	/**
	 * The accessor names carry an Is prefix that the field syncReady lacks, so anything that looks
	 * up this property by name must use IsSyncReady.
	 */
	public String getIsSyncReady() {
		return syncReady;
	}
	public void setIsSyncReady(String syncReady) {
		this.syncReady = syncReady;
	}
	public String getRecordIdDomainPath() {
		return recordIdDomainPath;
	}
	public void setRecordIdDomainPath(String recordIdDomainPath) {
		this.recordIdDomainPath = recordIdDomainPath;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getFirstKeyDomainPath() {
		return firstKeyDomainPath;
	}
	public void setFirstKeyDomainPath(String firstKeyDomainPath) {
		this.firstKeyDomainPath = firstKeyDomainPath;
	}
	public String getSecondKeyDomainPath() {
		return secondKeyDomainPath;
	}
	public void setSecondKeyDomainPath(String secondKeyDomainPath) {
		this.secondKeyDomainPath = secondKeyDomainPath;
	}
	public String getThirdKeyDomainPath() {
		return thirdKeyDomainPath;
	}
	public void setThirdKeyDomainPath(String thirdKeyDomainPath) {
		this.thirdKeyDomainPath = thirdKeyDomainPath;
	}
	public String getForthKeyDomainPath() {
		return forthKeyDomainPath;
	}
	public void setForthKeyDomainPath(String forthKeyDomainPath) {
		this.forthKeyDomainPath = forthKeyDomainPath;
	}
	
	public String getFirstKeyTitle() {
		return firstKeyTitle;
	}

	public void setFirstKeyTitle(String firstKeyTitle) {
		this.firstKeyTitle = firstKeyTitle;
	}

	public String getFirstKeyLocaleCode() {
		return firstKeyLocaleCode;
	}

	public void setFirstKeyLocaleCode(String firstKeyLocaleCode) {
		this.firstKeyLocaleCode = firstKeyLocaleCode;
	}

	public String getSecondKeyTitle() {
		return secondKeyTitle;
	}

	public void setSecondKeyTitle(String secondKeyTitle) {
		this.secondKeyTitle = secondKeyTitle;
	}

	public String getSecondKeyLocaleCode() {
		return secondKeyLocaleCode;
	}

	public void setSecondKeyLocaleCode(String secondKeyLocaleCode) {
		this.secondKeyLocaleCode = secondKeyLocaleCode;
	}

	public String getThirdKeyTitle() {
		return thirdKeyTitle;
	}

	public void setThirdKeyTitle(String thirdKeyTitle) {
		this.thirdKeyTitle = thirdKeyTitle;
	}

	public String getThirdKeyLocaleCode() {
		return thirdKeyLocaleCode;
	}

	public void setThirdKeyLocaleCode(String thirdKeyLocaleCode) {
		this.thirdKeyLocaleCode = thirdKeyLocaleCode;
	}

	public String getForthKeyTitle() {
		return forthKeyTitle;
	}

	public void setForthKeyTitle(String forthKeyTitle) {
		this.forthKeyTitle = forthKeyTitle;
	}

	public String getForthKeyLocaleCode() {
		return forthKeyLocaleCode;
	}

	public void setForthKeyLocaleCode(String forthKeyLocaleCode) {
		this.forthKeyLocaleCode = forthKeyLocaleCode;
	}

	public String getSecondKey() {
		return secondKey;
	}
	public void setSecondKey(String secondKey) {
		this.secondKey = secondKey;
	}
	public String getFirstKey() {
		return firstKey;
	}
	public void setFirstKey(String firstKey) {
		this.firstKey = firstKey;
	}
	public String getThirdKey() {
		return thirdKey;
	}
	public void setThirdKey(String thirdKey) {
		this.thirdKey = thirdKey;
	}
	public String getForthKey() {
		return forthKey;
	}
	public void setForthKey(String forthKey) {
		this.forthKey = forthKey;
	}
	/**
	 * displayKey and itemType are free text, and nothing here limits them to a fixed set of values
	 * or ties displayKey to one of the four key slots.
	 */
	public String getDisplayKey() {
		return displayKey;
	}
	public void setDisplayKey(String displayKey) {
		this.displayKey = displayKey;
	}
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
