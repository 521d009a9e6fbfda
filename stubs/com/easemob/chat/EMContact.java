// Stand-in for the IM SDK (com.easemob): an IM account seen as a contact.
package com.easemob.chat;

public class EMContact {

	protected String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return username;
	}

	@Override
	public String toString() {
		return "username=" + username;
	}
}
