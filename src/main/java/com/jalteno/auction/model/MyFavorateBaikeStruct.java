package com.jalteno.auction.model;

/**
 * Flat holder for every item kind. Each field group below applies only to its own category. All
 * values, codes included, are strings.
 */
public class MyFavorateBaikeStruct {
	
	public String goodId;//藏品Id
	public String category;// 0 真伪防复印纸  1 外国纸币  2中国纸币 3代金券  
	public String type;// 1 钞 2 钱
	public String name;//藏品名称
	/**
	 * Compare as text, for example "1".equals(isFavorite).
	 */
	public String isFavorite;//是否收藏 1：已收藏  0：未收藏
	public String disabledTime;//藏品过期时间
	public String frontUrl;// 正面照URL
	public String backUrl;// 反面照URL
	
	
//	中国纸币：
//	prefix: 冠字
//	value：面值
//	material：材料
//	watermark：水印	
// 	number：版号
	public String prefix;
	public String value;
	public String Year;
	public String issueTime;
	public String material;
	public String watermark;
	public String number;
	
	
//	外国纸币：
//	diameter：直径
//	weight：重量
//	printingCompany：印刷公司
//	printingProcess：印刷工艺
	public String banknoteId;
	public String diameter;
	public String weight;
	public String printingCompany;
	public String printingProcess;
	
	
//	钱币：
//	denomination：票面
//	characters：铭文
//	size（尺寸）：枚数，尺寸
//	imageProvider：图片提供者
	
	public String coinId;
	public String denomination;
	public String characters;
	public String size; 
	public String imageProvider;
	
	
//	代金券：
//	thesis：论文
//	specialThesis：专题论文
//	totalNumber: 总量
	public String tag;
	public String issueNumber;
	public String thesis;
	public String specialThesis;
	public String totalNumber;
	public String frontImageUrl;
	public String backImageUrl;
	
}
