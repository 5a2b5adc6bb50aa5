/*
 * Public-field holder for a group id and name, a username list and a reason.
 */
package com.dorderex.communicate.domain;

import java.util.List;

public class HXContacts {
    public String groupId;
    public String groupName;
    public List<String> usernameList;
    public String username;
    public String reason;
}
