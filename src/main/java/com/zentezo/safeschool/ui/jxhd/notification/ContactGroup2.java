/*
 * Serializable holder that pairs a group id and name with a list of ContactGroup entries, which
 * starts empty.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactGroup2 implements Serializable {
	public long groupId;
	public String groupName;
	public List<ContactGroup> groups=new ArrayList<ContactGroup>();
	private static final long serialVersionUID = 1828761990220540463L;
	
}
