package com.cyvator.WeatherForecastPro.util;

/**
 * Holder for four tag values, all null until set. Accessor names differ from field names: getName
 * uses nametag, getColor uses colortag, and getStyleUrl uses styletag.
 */
public class ParsedDataSet {
	
	private String parentTag = null;
	private String nametag = null;
	private String colortag = null;
	private String styletag = null;
	
	/**
	 * @return the parentTag
	 */
	public String getParentTag() {
		return parentTag;
	}
	/**
	 * @param parentTag the parentTag to set
	 */
	public void setParentTag(String parentTag) {
		this.parentTag = parentTag;
	}
	/**
	 * @return the nametag
	 */
	public String getName() {
		return nametag;
	}
	/**
	 * @param nametag the nametag to set
	 */
	public void setName(String nametag) {
		this.nametag = nametag;
	}
	/**
	 * @return the colortag
	 */
	public String getColor() {
		return colortag;
	}
	/**
	 * @param colortag the colortag to set
	 */
	public void setColor(String colortag) {
		this.colortag = colortag;
	}

	/**
	 * @return the styleurl
	 */
	public String getStyleUrl() {
		return styletag;
	}
	/**
	 * @param styletag the styleurl to set
	 */
	public void setStyleUrl(String styletag) {
		this.styletag = styletag;
	}
}
