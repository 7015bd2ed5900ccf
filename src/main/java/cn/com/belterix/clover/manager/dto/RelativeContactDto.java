package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.model.ContactItem;

/**
 * Someone an essay can be sent to: user id, name and role.
 */
public class RelativeContactDto {

	private String userId;
	private String name;
	private String role;

	/** The person as a contact. */
	public ContactItem toContact() {
		ContactItem contact = new ContactItem();
		contact.setId(userId);
		contact.setUid(userId);
		contact.setName(name);
		contact.setRole(role);
		return contact;
	}
}
