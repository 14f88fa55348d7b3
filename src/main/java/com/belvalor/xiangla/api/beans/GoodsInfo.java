/*
 * Read-only goods record as received, in which only praises can be written. Prices stay strings,
 * and images and properties arrive as lists and a map.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;
import java.util.Map;

/**
 * 商品信息; prices are shown as sent.
 */
public class GoodsInfo extends ApiPacket {
	private String goodsId;
	private String name;
	private String label;
	/**
	 * price and vipPrice are kept as text, so no rounding or parsing happens here; convert them
	 * before formatting or comparing.
	 */
	private String price;
	private String vipPrice;
	private String listThumb;
	private String waterfallThumb;
	private int thumbWidth;
	private int thumbHeight;
	private int praises;
	private boolean recommend;// 推荐
	private String categoryName;
	private String description;
	private String instructions;
	/**
	 * Stock count as sent. Nothing in this class ties it to buyStatus, so check both before
	 * allowing a purchase.
	 */
	private int storage;// 库存
	private int buyStatus;// 1 可购买, 2 已下架, 3 不允许购买
	/**
	 * Either image list can be null when the reply leaves it out, since neither field gets a
	 * default value.
	 */
	private List<String> previewImages;
	private List<String> detailedImages;
	private Map<String, String> props;

	public String getGoodsId() {
		return goodsId;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getPrice() {
		return price;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public String getListThumb() {
		return listThumb;
	}

	public String getWaterfallThumb() {
		return waterfallThumb;
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	public int getPraises() {
		return praises;
	}

	/**
	 * The only setter in this class, so the shown praise count can be updated in place.
	 */
	public void setPraises(int praises) {
		this.praises = praises;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getDescription() {
		return description;
	}

	public String getInstructions() {
		return instructions;
	}

	public int getStorage() {
		return storage;
	}

	public int getBuyStatus() {
		return buyStatus;
	}

	public List<String> getPreviewImages() {
		return previewImages;
	}

	public List<String> getDetailedImages() {
		return detailedImages;
	}

	public Map<String, String> getProps() {
		return props;
	}
}
