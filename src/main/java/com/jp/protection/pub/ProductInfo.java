package com.jp.protection.pub;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the licensing dialogs show of the protected product: its ID, names, edition, version,
 * site and named links (to buy it, to contact sales, to activate it, ...). Its properties are
 * bound: listeners hear each change.
 */
public class ProductInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Flag that some callers read in their branches. */
	public static boolean z;

	/**
	 * A named link of the product: its URL, the text that shows it and a tooltip.
	 */
	public static class ProductInfoLink implements Serializable {

		private static final long serialVersionUID = 1L;

		protected String fID;
		protected String fText;
		protected String fURL;
		protected String fTooltip;

		/**
		 * Nothing is checked: any field may be null.
		 */
		public ProductInfoLink(String id, String text, String url, String tooltip) {
			fID = id;
			fText = text;
			fURL = url;
			fTooltip = tooltip;
		}

		public String getID() {
			return fID;
		}

		public String getText() {
			return fText;
		}

		public String getURL() {
			return fURL;
		}

		public String getTooltip() {
			return fTooltip;
		}
	}

	protected String fID;
	protected String fName;
	protected String fShortName;
	protected String fEdition;
	protected int fMajorVersion;
	protected int fMinorVersion;
	protected String fSiteURLDomain;
	protected Map fProductInfoLinks = new LinkedHashMap();
	/**
	 * PropertyChangeSupport writes only serializable listeners when this object is serialized; the
	 * others are dropped.
	 */
	protected PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

	public String getID() {
		return fID;
	}

	public void setID(String id) {
		String old = fID;
		fID = id;
		// No event fires when old and new values are equal and non-null, so setting the same value
		// is silent.
		fPropertyChangeSupport.firePropertyChange("ID", old, id);
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		String old = fName;
		fName = name;
		fPropertyChangeSupport.firePropertyChange("name", old, name);
	}

	public String getShortName() {
		return fShortName;
	}

	public void setShortName(String shortName) {
		String old = fShortName;
		fShortName = shortName;
		fPropertyChangeSupport.firePropertyChange("shortName", old, shortName);
	}

	public String getEdition() {
		return fEdition;
	}

	public void setEdition(String edition) {
		String old = fEdition;
		fEdition = edition;
		fPropertyChangeSupport.firePropertyChange("edition", old, edition);
	}

	public int getMajorVersion() {
		return fMajorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		int old = fMajorVersion;
		fMajorVersion = majorVersion;
		// The int overload boxes both values; an unchanged number fires nothing.
		fPropertyChangeSupport.firePropertyChange("majorVersion", old, majorVersion);
	}

	public int getMinorVersion() {
		return fMinorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		int old = fMinorVersion;
		fMinorVersion = minorVersion;
		fPropertyChangeSupport.firePropertyChange("minorVersion", old, minorVersion);
	}

	/** @return the domain of the product's site, as the dialogs show it. */
	public String getSiteURLDomain() {
		return fSiteURLDomain;
	}

	public void setSiteURLDomain(String siteURLDomain) {
		String old = fSiteURLDomain;
		fSiteURLDomain = siteURLDomain;
		fPropertyChangeSupport.firePropertyChange("siteURLDomain", old, siteURLDomain);
	}

	/** @return the link with the ID, or null. */
	public ProductInfoLink getProductInfoLink(String id) {
		return (ProductInfoLink) fProductInfoLinks.get(id);
	}

	/**
	 * Adds a link, or replaces the link with the same ID.
	 */
	public void setProductInfoLink(ProductInfoLink link) {
		// Replacing a link keeps its first insertion position in the LinkedHashMap; a null ID is
		// stored under the null key.
		ProductInfoLink old = (ProductInfoLink) fProductInfoLinks.put(link.getID(), link);
		// The event name is the same for every ID; setting the same instance again fires nothing.
		fPropertyChangeSupport.firePropertyChange("productInfoLink", old, link);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		fPropertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		fPropertyChangeSupport.removePropertyChangeListener(listener);
	}
}
