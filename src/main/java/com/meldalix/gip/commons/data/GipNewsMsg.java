/*
 * Holds one news item as a serializable bean: an id, type, title, snapshot URL, publish date, a
 * selection flag and nine lists of string codes. Every getter carries a MsgBusAnnotation whose
 * subScribeField tags that property with a numeric string code, and the title getter is the one
 * that also sets ignoreSubscribe. Setters store the given object as is, and getters return that
 * same reference, so a caller who changes a returned list or Date changes the message itself.
 */
package com.meldalix.gip.commons.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GipNewsMsg implements Serializable {

	/**
	 * The explicit serialVersionUID keeps the stream identifier fixed; changing it makes messages
	 * serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -223065589980446809L;
	/**
	 * A primitive long, so an id that was never set reads as 0, not null.
	 */
	private long newsId;
	private String newsType;
	private String newsTitle;
	private String snapUrl;
	private List<String> gaoCodes;
	private List<String> secuCodes;
	private List<String> comCodes;
	private List<String> sourceTypes;
	private List<String> webSites;
	private List<String> industryCodes;
	private List<String> gradingCodes;
	private List<String> authors;
	private List<String> sectorCodes;

	/**
	 * A mutable Date held by reference and returned as is, unlike the primitive fields.
	 */
	private Date publishdate;

	/**
	 * Starts false, so a message counts as unselected until setSelectness(true) is called.
	 */
	private boolean isSelectness = false;

	/**
	 * Codes 2000 through 2014 each appear once across the fifteen getters; the annotation is
	 * retained at runtime, so these tags can be read by reflection from the getter methods.
	 */
	@MsgBusAnnotation(subScribeField = "2000")
	public boolean getSelectness() {
		return isSelectness;
	}
	
	@MsgBusAnnotation(subScribeField = "2014")
	public Date getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(Date publishdate) {
		this.publishdate = publishdate;
	}

	public void setSelectness(boolean isSelectness) {
		this.isSelectness = isSelectness;
	}

	@MsgBusAnnotation(subScribeField = "2001")
	public long getNewsId() {
		return newsId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

	@MsgBusAnnotation(subScribeField = "2002")
	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	/**
	 * ignoreSubscribe is true only on this getter; the title still carries its own code, 2003,
	 * like every other property.
	 */
	@MsgBusAnnotation(subScribeField = "2003", ignoreSubscribe = true)
	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	@MsgBusAnnotation(subScribeField = "2004")
	public String getSnapUrl() {
		return snapUrl;
	}

	public void setSnapUrl(String snapUrl) {
		this.snapUrl = snapUrl;
	}

	@MsgBusAnnotation(subScribeField = "2005")
	public List<String> getGaoCodes() {
		return gaoCodes;
	}

	public void setGaoCodes(List<String> gaoCodes) {
		this.gaoCodes = gaoCodes;
	}

	@MsgBusAnnotation(subScribeField = "2006")
	public List<String> getSecuCodes() {
		return secuCodes;
	}

	public void setSecuCodes(List<String> secuCodes) {
		this.secuCodes = secuCodes;
	}

	@MsgBusAnnotation(subScribeField = "2007")
	public List<String> getComCodes() {
		return comCodes;
	}

	public void setComCodes(List<String> comCode) {
		this.comCodes = comCode;
	}

	@MsgBusAnnotation(subScribeField = "2008")
	public List<String> getSourceTypes() {
		return sourceTypes;
	}

	public void setSourceTypes(List<String> sourceType) {
		this.sourceTypes = sourceType;
	}

	@MsgBusAnnotation(subScribeField = "2009")
	public List<String> getWebSites() {
		return webSites;
	}

	public void setWebSites(List<String> webSite) {
		this.webSites = webSite;
	}

	@MsgBusAnnotation(subScribeField = "2010")
	public List<String> getIndustryCodes() {
		return industryCodes;
	}

	public void setIndustryCodes(List<String> industryCodes) {
		this.industryCodes = industryCodes;
	}

	@MsgBusAnnotation(subScribeField = "2011")
	public List<String> getGradingCodes() {
		return gradingCodes;
	}

	public void setGradingCodes(List<String> gradingCodes) {
		this.gradingCodes = gradingCodes;
	}

	@MsgBusAnnotation(subScribeField = "2012")
	public List<String> getAuthors() {
		return authors;
	}

	public void setAuthors(List<String> authors) {
		this.authors = authors;
	}

	@MsgBusAnnotation(subScribeField = "2013")
	public List<String> getSectorCodes() {
		return sectorCodes;
	}

	public void setSectorCodes(List<String> sectorCodes) {
		this.sectorCodes = sectorCodes;
	}

}
