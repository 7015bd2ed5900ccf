package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group's information as the current user sees it: name, member count, the user's member type
 * ("2" creator, "1" admin, "0" member), the message setting and the members.
 */
public class ForumMemberDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int total;
	private String memberType;
	private int set;
	private ArrayList<MembersDTO> members;

	public String getName() {
		return name;
	}

	public int getTotal() {
		return total;
	}

	public String getMemberType() {
		return memberType;
	}

	public int getSet() {
		return set;
	}

	public ArrayList<MembersDTO> getMembers() {
		return members;
	}
}
