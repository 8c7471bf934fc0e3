/*
 * Holds one goods detail record read from JSON. With default Gson settings, each field is filled
 * from the key of the same name, so renaming a field breaks parsing.
 */
package com.vellarex.dnw.beans;

/**
 * 商品详情，由Gson从服务器返回的 "goodsdetail" 解析而来
 */
public class Goods {

	/* 商品id */
	private String goodsid;
	/* 商品名称 */
	private String name;
	/* 价格 */
	private String price;
	/* 主图地址 */
	private String imgurl;
	/* 分享地址 */
	private String shareurl;
	/* 评论数 */
	private String commentcount;
	/* 收藏数 */
	private int collectcount;
	/* 当前用户是否已收藏 */
	private boolean collectstate;
	/* 导购购买地址 */
	private String guideurl;

	public String getGoodsid() {
		return goodsid;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getCommentcount() {
		return commentcount;
	}

	public int getCollectcount() {
		return collectcount;
	}

	public boolean getCollectstate() {
		return collectstate;
	}

	/**
	 * The only setter, so the collected state can be flipped locally without parsing the record
	 * again.
	 */
	public void setCollectstate(boolean collectstate) {
		this.collectstate = collectstate;
	}

	public String getGuideUrl() {
		return guideurl;
	}
}
