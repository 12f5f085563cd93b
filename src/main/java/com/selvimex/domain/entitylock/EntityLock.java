/*
 * Holds a lock token string and a holdLock value kept as text rather than a boolean; both are
 * stored exactly as set.
 */
package com.selvimex.domain.entitylock;

public class EntityLock {

	private String lockToken;
	private String holdLock;

	public String getLockToken() {
		return lockToken;
	}

	public void setLockToken(String lockToken) {
		this.lockToken = lockToken;
	}

	public String getHoldLock() {
		return holdLock;
	}

	public void setHoldLock(String holdLock) {
		this.holdLock = holdLock;
	}
}
