/*
 * One cached row of the main page list, mapped by MainPageDataDao to MAIN_PAGE_DATA. Every column
 * except the key is kept as text, including the two counts.
 */
package com.vellarex.dnw.db;

/**
 * 主界面列表的一行（greenDAO 实体）
 */
public class MainPageData {

	/**
	 * Null until the row is inserted. MainPageDataDao then leaves _id unbound so SQLite picks the
	 * row id, and writes that id back through setId.
	 */
	private Long id;
	private String goodsid;
	private String imgurl;
	private String goodsname;
	private String collectcount;
	private String commentcount;
	private String shareurl;

	public MainPageData() {
	}

	public MainPageData(Long id) {
		this.id = id;
	}

	/**
	 * Argument order matches the column order read by MainPageDataDao.readEntity. MainFragment
	 * passes null for id so that a fresh key is assigned.
	 */
	public MainPageData(Long id, String goodsid, String imgurl, String goodsname,
			String collectcount, String commentcount, String shareurl) {
		this.id = id;
		this.goodsid = goodsid;
		this.imgurl = imgurl;
		this.goodsname = goodsname;
		this.collectcount = collectcount;
		this.commentcount = commentcount;
		this.shareurl = shareurl;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getCollectcount() {
		return collectcount;
	}

	public void setCollectcount(String collectcount) {
		this.collectcount = collectcount;
	}

	public String getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
}
