/*
 * Holds an array of CardDisplayFormat entries; the getter returns the same array the setter
 * stored.
 */
package models;

public class InboxCardObject {

	private CardDisplayFormat[] cardDisplayFormat;

	public CardDisplayFormat[] getCardDisplayFormat() {
		return cardDisplayFormat;
	}

	public void setCardDisplayFormat(CardDisplayFormat[] cardDisplayFormat) {
		this.cardDisplayFormat = cardDisplayFormat;
	}
}
