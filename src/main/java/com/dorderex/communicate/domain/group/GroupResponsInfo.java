/*
 * Serializable response holding a status, a message and one group object with sort letters.
 */
package com.dorderex.communicate.domain.group;

import java.io.Serializable;

/**
 *	群组信息，响应
 *
 */
public class GroupResponsInfo implements Serializable
{
    public int status;
    public String msg;
    public GroupObj groupObj;
    
    /**
     * Static nested, so GroupObj can be created without a GroupResponsInfo.
     */
    public static class GroupObj implements Serializable
    {   
        public int id;
        public int classesId;
        public String ownerName;
        public int maxusers;
        public String ownerId;
        public boolean membersonly;
        public boolean ispublic;
        public int affiliationsCount;
        public String operator;
        public String description;
        public boolean allowinvites;
        public long createDate;
        public long updateDate;
        public int status;
        public String picAddr;
        public String gName;
        public String groupNum;
        public String gId;
        public String groupId;
        public int schoolId;
        public String groupName;
        public String groupNickName;
        public String userNickName;
        
		/**
		 * Null until setGroupSortLetters is called.
		 */
		private String groupSortLetters; // 显示数据拼音的首字母

		public String getGroupSortLetters() {
			return groupSortLetters;
		}

		public void setGroupSortLetters(String sortLetters) {
			this.groupSortLetters = sortLetters;
		}		        
    }
}
