/*
 * Public-field record for one showcase entry, with its auction, owner and group held in nested
 * objects. All three inner classes are non-static, so code that builds one by hand needs an
 * existing ShowcaseStruct, as in outer.new AuctionStruct().
 */
package com.jalteno.auction.model;

public class ShowcaseStruct {
    public String id;//本条景框记录的id
    public String imageUrl;
    public String auctionGoodOrder;//拍品序号
    public String description;//景框标题
    public String imageOrder;//景框图片序号
    public String group_name;// 拍卖群标题
    public String position;
    public String startTime;//start_time
    public String seller;
    public AuctionStruct auction;

    public class AuctionStruct{
        public String id;
        public String auctionTitle;//拍卖标题
        public int type;
    }
    public OwerStruct ower;

    public class OwerStruct{
        public String accid;
        public String favicon_url;
        public String nick_name;
    }

    public GroupStruct group;//群信息
    public class GroupStruct{
        public String tid;
        public String favicon_url;

    }
    public ShowcaseStruct(){}

}
