/*
 * Subject record that sorts newest first by release date and counts two subjects as equal when
 * their ID and functionID match. compareTo parses both dates through the shared Session instance,
 * while equals and hashCode read only the two identifier fields. The sort key and the equality key
 * are therefore different fields.
 */
package com.belvalor.xiangla.api.beans;

import com.belvalor.xiangla.Session;

import java.text.ParseException;
import java.util.Date;

public class SubjectInfo extends ApiPacket implements Comparable<SubjectInfo>{ 
	
	private String ID;
	private String functionID;
	private String title;//标题
	private String introduce;
	private int popularity;//该对象参与互动的人数
	private String releseDate;//发布日期
	private int disable;
	private String updateTime;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getFunctionID() {
		return functionID;
	}
	public void setFunctionID(String functionID) {
		this.functionID = functionID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public int getPopularity() {
		return popularity;
	}
	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}
	public String getReleseDate() {
		return releseDate;
	}
	public void setReleseDate(String releseDate) {
		this.releseDate = releseDate;
	}
	public int getDisable() {
		return disable;
	}
	public void setDisable(int disable) {
		this.disable = disable;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	
	
	@Override
	public String toString() {
		return "GetSubjectItem [ID=" + ID + ", functionID=" + functionID
				+ ", title=" + title + ", introduce=" + introduce
				+ ", popularity=" + popularity + ", releseDate=" + releseDate
				+ ", disable=" + disable + ", updateTime=" + updateTime + "]";
	}
	@Override
	public int compareTo(SubjectInfo another) {
		// Stays 0 when either date fails to parse, so such a pair compares as equal and keeps its
		// relative order under a stable sort such as Collections.sort.
		int i = 0;
		try{
			Date time = Session.getInstance().parse2Date(releseDate);
			Date oterTime = Session.getInstance().parse2Date(another.releseDate);
			// Negated so that later dates come first: a newer date against an older one makes
			// Date.compareTo return 1, which becomes -1, so the newer subject sorts ahead.
			i = -time.compareTo(oterTime);
		}catch(ParseException e){
			e.printStackTrace();
		}
		
		
		return i;
	}
	@Override
	public int hashCode() {
		// Mixes only ID and functionID, the same fields equals checks, so equal objects get equal
		// hashes; a null field contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ID == null) ? 0 : ID.hashCode());
		result = prime * result
				+ ((functionID == null) ? 0 : functionID.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a SubjectInfo that
		// has the same IDs.
		if (getClass() != obj.getClass())
			return false;
		SubjectInfo other = (SubjectInfo) obj;
		if (ID == null) {
			if (other.ID != null)
				return false;
		} else if (!ID.equals(other.ID))
			return false;
		if (functionID == null) {
			if (other.functionID != null)
				return false;
		} else if (!functionID.equals(other.functionID))
			return false;
		return true;
	}
	
	
}
