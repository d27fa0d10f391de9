/*
 * Stores one group member as a row of the group_member table through ORMLite, and the same class
 * can be filled from JSON, where only member_id is renamed, from uid, through Gson. Each row
 * points to its group through a foreign Contact column. Because canBeNull is false, that Contact
 * must be set before a member is saved. The string constants give the column names for building
 * queries.
 */
package com.jalteno.auction.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "group_member")
public class GroupMember implements Serializable {

    /**
     * ID and MEMBER_ID match the column names ORMLite takes by default from the id and member_id
     * fields, which set no columnName of their own.
     */
    public static final String ID = "id";

    public static final String MEMBER_ID = "member_id";

    public static final String FAVICON_URL = "favicon_url";

    public static final String NAME = "name";

    public static final String REMARK = "remark";

    public static final String IDENTITY = "identity";

    public static final String GROUP = "group";

    /**
     * Assigned by the database on insert, so a member built from JSON holds 0 here until it is
     * saved.
     */
    @DatabaseField(generatedId = true)
    private int id;//数据库生成自增的id

    @DatabaseField(useGetSet = true, canBeNull = false)
    @SerializedName("uid")
    private String member_id;//每个成员的id，即accid

    @DatabaseField(columnName = FAVICON_URL, useGetSet = true)
    private String favicon_url;//成员的头像

    @DatabaseField(columnName = NAME, useGetSet = true)
    private String name;//成员名

    @DatabaseField(columnName = REMARK, useGetSet = true)
    private String remark;

    @DatabaseField(columnName = IDENTITY, useGetSet = true)
    private int identity;//大于0时为管理员或群主

    /**
     * Stored as a foreign key: ORMLite writes the Contact's id into the group column, and the
     * Contact must be non-null when the row is written.
     */
    @DatabaseField(columnName = GROUP, canBeNull = false, foreign = true,useGetSet = true)
    private Contact group;

    /**
     * Any positive identity counts, so 1, 2 or higher return true; 0 or a negative value returns
     * false.
     */
    public boolean isAdminOrOwner(){
        return identity > 0;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getFavicon_url() {
        return favicon_url;
    }

    public void setFavicon_url(String favicon_url) {
        this.favicon_url = favicon_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public Contact getGroup() {
        return group;
    }

    public void setGroup(Contact group) {
        this.group = group;
    }

    @Override
    public String toString() {
        // Prints only the group's id rather than the whole Contact, and prints null when no group
        // is set.
        return "GroupMember = {" +
                "id='" + id +
                "'member_id='" + member_id +
                "'group='" + (group == null ? null : group.getId()) + "" +
                "', favicon_url='" + favicon_url + '\'' +
                ", name='" + name + '\'' +
                ", remark='" + remark + '\'' +
                ", identity=" + identity +
                '}';
    }
}
