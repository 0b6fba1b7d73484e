/*
 * Groups the parts of one detail result: a MapData holding the entry's own fields, first and
 * second attachment data objects and an isItem string. Each part is reachable only through its
 * accessors and stays null until set; unlike the beaucont classes, this bean is not Serializable.
 */
package com.landevik.wenjin.entity.votedetail;

public class BeautyContestDetailBean {

	private SecondAttachData secondAttachData;

	private MapData mapData;

	/**
	 * A String rather than a boolean, so callers compare its text, and it is null until setIsItem
	 * runs.
	 */
	private String isItem;

	private FirstAttachData firstAttachData;

	public SecondAttachData getSecondAttachData() {
		return secondAttachData;
	}

	public void setSecondAttachData(SecondAttachData secondAttachData) {
		this.secondAttachData = secondAttachData;
	}

	public void setMapData(MapData mapData) {
		this.mapData = mapData;
	}

	public MapData getMapData() {
		return mapData;
	}

	public void setIsItem(String isItem) {
		this.isItem = isItem;
	}

	public String getIsItem() {
		return isItem;
	}

	public void setFirstAttachData(FirstAttachData firstAttachData) {
		this.firstAttachData = firstAttachData;
	}

	public FirstAttachData getFirstAttachData() {
		return firstAttachData;
	}

	@Override
	public String toString() {
		// Prints secondAttachData last although it is declared first; MapData defines no toString,
		// so it appears in Object's default class-and-hash form.
		return "BeautyContestDetailBean [mapData=" + mapData + ", isItem=" + isItem
				+ ", firstAttachData=" + firstAttachData + ", secondAttachData=" + secondAttachData +"]";
	}

}
