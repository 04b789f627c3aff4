/*
 * Serializable holder for one conversation: its id, its messages as WallResponse items and its
 * recipients as MyContact items. Both lists are stored and returned as the same ArrayList
 * references the caller passes in, so later changes to those lists show through the getters.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatMessage implements Serializable{

	private static final long serialVersionUID = 1L;

	private long id;

	private ArrayList<WallResponse> messages;

	private ArrayList<MyContact> recipients;

	public ArrayList<MyContact> getRecipients() {
		return recipients;
	}

	public void setRecipients(ArrayList<MyContact> recipients) {
		this.recipients = recipients;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ArrayList<WallResponse> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<WallResponse> messages) {
		this.messages = messages;
	}
	
}
