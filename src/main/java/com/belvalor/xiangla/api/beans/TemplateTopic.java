/*
 * Holds one template topic: id, name, picture, disable flag, update time, display position and
 * label. Lists of topics sort by index through compareTo, while equals and hashCode go by topicId
 * alone, so two topics with the same id but different positions are equal yet compare as
 * different.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 模板主题
 * <p>
 * Equal when the topicId is equal, and sorted by index. expand and updated are local UI flags
 * (shown open; templates fetched this run) and are not sent.
 */
public class TemplateTopic extends ApiPacket implements Comparable<TemplateTopic> {
	private String topicId;
	private String topicName;
	private String topicPicture;
	private int disable;
	private String updatedTime;
	private int index;// 显示顺序
	private String label;
	private String labelId;
	/**
	 * Being transient, expand and updated are also skipped by ApiPacketBuilder, so they never
	 * become table columns.
	 */
	private transient boolean expand;
	private transient boolean updated;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicPicture() {
		return topicPicture;
	}

	public void setTopicPicture(String topicPicture) {
		this.topicPicture = topicPicture;
	}

	public int getDisable() {
		return disable;
	}

	public void setDisable(int disable) {
		this.disable = disable;
	}

	/**
	 * Only the value 1 counts as disabled; 0 or any other number reads as enabled.
	 */
	public boolean isDisable() {
		return disable == 1;
	}

	public String getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	@Override
	public int compareTo(TemplateTopic another) {
		// Compares with < and == rather than subtraction, so extreme indexes cannot overflow:
		// index 3 against 7 gives -1, 7 against 7 gives 0.
		return index < another.index ? -1 : (index == another.index ? 0 : 1);
	}

	@Override
	public int hashCode() {
		// Hashes topicId only, matching equals; a null id hashes to 0.
		return topicId == null ? 0 : topicId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TemplateTopic other = (TemplateTopic) obj;
		return topicId == null ? other.topicId == null : topicId.equals(other.topicId);
	}
}
