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
	private int storage;// 库存
	private int buyStatus;// 1 可购买, 2 已下架, 3 不允许购买
	private List<String> previewImages;
	private List<String> detailedImages;
	private Map<String, String> props;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(String vipPrice) {
		this.vipPrice = vipPrice;
	}

	public String getListThumb() {
		return listThumb;
	}

	public void setListThumb(String listThumb) {
		this.listThumb = listThumb;
	}

	public String getWaterfallThumb() {
		return waterfallThumb;
	}

	public void setWaterfallThumb(String waterfallThumb) {
		this.waterfallThumb = waterfallThumb;
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public int getPraises() {
		return praises;
	}

	public void setPraises(int praises) {
		this.praises = praises;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public int getStorage() {
		return storage;
	}

	public void setStorage(int storage) {
		this.storage = storage;
	}

	public int getBuyStatus() {
		return buyStatus;
	}

	public void setBuyStatus(int buyStatus) {
		this.buyStatus = buyStatus;
	}

	public List<String> getPreviewImages() {
		return previewImages;
	}

	public void setPreviewImages(List<String> previewImages) {
		this.previewImages = previewImages;
	}

	public List<String> getDetailedImages() {
		return detailedImages;
	}

	public void setDetailedImages(List<String> detailedImages) {
		this.detailedImages = detailedImages;
	}

	public Map<String, String> getProps() {
		return props;
	}

	public void setProps(Map<String, String> props) {
		this.props = props;
	}
}
