/*
 * Holds one group's settings as parsed from JSON, with each field tied to its snake_case key
 * through Gson's SerializedName. Flags arrive as ints rather than booleans. The needValidation,
 * isHideGroupUser, isAuctionForbidSpeak and isIgnoreBidLadder helpers turn four of them into
 * booleans by testing for exactly 1, while isBlock, isGroupOwner and isStickToTop are only offered
 * as raw ints. The class has no logic beyond these accessors, so any check on the member list or
 * the flags is left to the caller.
 */
package com.jalteno.auction.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupInfo {
    @SerializedName("auction_duration_time")
    @Expose
    private int auctionDurationTime;
    /**
     * Starts as null and keeps that value when the JSON has no group_member key, so callers of
     * getGroupMember must check for null before iterating.
     */
    @SerializedName("group_member")
    @Expose
    private List<GroupMember> groupMember = null;
    @SerializedName("tid")
    @Expose
    private String tid;
    @SerializedName("favicon_url")
    @Expose
    private String faviconUrl;
    /**
     * Flag with no boolean helper, unlike the four helpers further down, so callers compare the
     * raw int themselves.
     */
    @SerializedName("is_block")
    @Expose
    private int isBlock;
    @SerializedName("is_need_validation")
    @Expose
    private int isNeedValidation;
    /**
     * Raw state code; the class gives its values no meaning and has no helper for it.
     */
    @SerializedName("identity_state")
    @Expose
    private int identityState;
    @SerializedName("is_group_owner")
    @Expose
    private int isGroupOwner;
    @SerializedName("name")
    @Expose
    private String name;//系统起的名字
    /**
     * Stored exactly as parsed, with no scaling or range check, so any conversion into an amount
     * happens at the call site.
     */
    @SerializedName("commission_percent")
    @Expose
    private double commissionPercent;
    @SerializedName("is_stick_to_top")
    @Expose
    private int isStickToTop;
    @SerializedName("group_nick_name")
    @Expose
    private String groupNickName;
    @SerializedName("announcement")
    @Expose
    private String announcement;
    @SerializedName("is_hide_group_user")
    @Expose
    private int isHideGroupUser;
    @SerializedName("is_auction_forbid_speak")
    @Expose
    private int isAuctionForbidSpeak;
    @SerializedName("is_ignore_bid_ladder")
    @Expose
    private int isIgnoreBidLadder;

    public int getAuctionDurationTime() {
        return auctionDurationTime;
    }

    public void setAuctionDurationTime(int auctionDurationTime) {
        this.auctionDurationTime = auctionDurationTime;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public int getIsNeedValidation() {
        return isNeedValidation;
    }

    /**
     * True only when the raw value is exactly 1; 0, 2 or any other value, including the default 0
     * left when the key is absent, gives false.
     */
    public boolean needValidation(){
        return getIsNeedValidation() == 1;
    }

    public void setIsNeedValidation(int isNeedValidation) {
        this.isNeedValidation = isNeedValidation;
    }

    public int getIdentityState() {
        return identityState;
    }

    public void setIdentityState(int identityState) {
        this.identityState = identityState;
    }

    public int getIsGroupOwner() {
        return isGroupOwner;
    }

    public void setIsGroupOwner(int isGroupOwner) {
        this.isGroupOwner = isGroupOwner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getCommissionPercent() {
        return commissionPercent;
    }

    public void setCommissionPercent(double commissionPercent) {
        this.commissionPercent = commissionPercent;
    }

    public int getIsStickToTop() {
        return isStickToTop;
    }

    public void setIsStickToTop(int isStickToTop) {
        this.isStickToTop = isStickToTop;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public List<GroupMember> getGroupMember() {
        return groupMember;
    }

    public void setGroupMember(List<GroupMember> groupMember) {
        this.groupMember = groupMember;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getIsHideGroupUser() {
        return isHideGroupUser;
    }
    /**
     * Same exactly-1 test as needValidation, applied to is_hide_group_user.
     */
    public boolean isHideGroupUser(){return getIsHideGroupUser() == 1;}
    public void setIsHideGroupUser(int isHideGroupUser) {
        this.isHideGroupUser = isHideGroupUser;
    }

    public int getIsAuctionForbidSpeak() {
        return isAuctionForbidSpeak;
    }

    public void setIsAuctionForbidSpeak(int isAuctionForbidSpeak) {
        this.isAuctionForbidSpeak = isAuctionForbidSpeak;
    }
    /**
     * A stored 1 reads as true and every other value as false, so an absent key means speaking is
     * allowed.
     */
    public boolean isAuctionForbidSpeak(){return getIsAuctionForbidSpeak() == 1;}
    public int getIsIgnoreBidLadder() {
        return isIgnoreBidLadder;
    }

    public void setIsIgnoreBidLadder(int isIgnoreBidLadder) {
        this.isIgnoreBidLadder = isIgnoreBidLadder;
    }
    /**
     * Same exactly-1 test on is_ignore_bid_ladder, so a missing key, which leaves the default 0,
     * yields false.
     */
    public boolean isIgnoreBidLadder(){
        return getIsIgnoreBidLadder() == 1;
    }

}
