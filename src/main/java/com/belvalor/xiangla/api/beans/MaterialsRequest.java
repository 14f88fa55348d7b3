package com.belvalor.xiangla.api.beans;

/**
 * 素材
 * 
 * 
 */
public class MaterialsRequest extends UpdatesRequest {
	/**
	 * 可爱秀素材1, 背景素材 4, 边框素材 5
	 */
	public static final String LOVELY = "1", TEXT = "2", CARTOON = "3",
			BACKGROUND = "4", BORDER = "5";
	/**
	 * 素材类型ID 1：可爱秀素材 2：文字样式 3：可爱秀卡通素材 4：背景图片 5：贺卡边框
	 */
	private String materialTypeId;

	public String getMaterialTypeId() {
		return materialTypeId;
	}

	/**
	 * Takes one of LOVELY, TEXT, CARTOON, BACKGROUND or BORDER ("1" to "5"); the value is not
	 * checked.
	 */
	public void setMaterialTypeId(String materialTypeId) {
		this.materialTypeId = materialTypeId;
	}

}
