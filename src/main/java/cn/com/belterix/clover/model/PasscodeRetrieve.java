package cn.com.belterix.clover.model;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to a password-retrieval request: how the account can be recovered (type,
 * e.g. "username"), the e-mail and mobile on record, and the users the account name matches.
 */
public class PasscodeRetrieve implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	private String type;
	private String email;
	private String mobile;
	private List<PasscodeRetrieveUser> nameList;

	public boolean getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public List<PasscodeRetrieveUser> getNameList() {
		return nameList;
	}
}
