package com.ty.youxi.paypanel;

/**
 * One gem pack of the shop list: its id, name, price in yuan and image URL.
 */
public class Gem {
	private int id;
	private String name;
	/**
	 * In whole yuan, as an int; an amount below one yuan or with a fraction can't be held.
	 */
	private int price;
	private String imgUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
