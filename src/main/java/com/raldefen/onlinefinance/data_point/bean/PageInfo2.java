/*
 * Describes one visited page with its id, class name and enter and exit times. Each page links to
 * the page before it, so visits form a chain back to the first page.
 */
package com.raldefen.onlinefinance.data_point.bean;

/**
 * 页面信息(页面id、进入时间、退出时间、上一个页面）
 */
public class PageInfo2 {
	
	/**
	 * 页面的id
	 */
	private String pageId;


	/**
	 * 页面的进入时间
	 */
	private long enterTime;
	/**
	 * 页面的退出时间
	 */
	private long exitTime;
	/**
	 * 页面的class字节码
	 */
	private String pageClass;
	/**
	 * 上一个页面
	 */
	private PageInfo2 previousPage;
	
	public PageInfo2(String pageId,String pageClass, PageInfo2 previousPage) {
		this.pageId = pageId;
		// Enter time is taken at construction; exitTime stays 0 until setExitTime is called, which
		// is what hasExitTime checks.
		this.enterTime = System.currentTimeMillis();
		this.pageClass = pageClass;
		this.previousPage = previousPage;
	}
	
	public String getPageId() {
		return pageId;
	}


	public long getExitTime() {
		return exitTime;
	}


	public void setExitTime(long exitTime) {
		this.exitTime = exitTime;
	}

	public boolean hasExitTime(){
		return exitTime > 0;
	}


	public long getEnterTime() {
		return enterTime;
	}

	public void setEnterTime(long enterTime) {
		this.enterTime = enterTime;
	}
	
	public PageInfo2 getPreviousPage() {
		return previousPage;
	}

	public String getPageClass() {
		return pageClass;
	}
	
	/**
	 * Only the immediate previous page is printed, not the whole chain; a first-level page prints
	 * null in its place.
	 */
	@Override
	public String toString() {
		String pageStr;
		//如果是一级页面
		if (previousPage == null) {
			pageStr = "{"
					+ " 页面ID='" + pageId + '\''
					+ ", 页面Class='" + pageClass + '\''
					+ " 上一个页面" + " = " + "null"
					+ " }";
		} else {
			pageStr = "{"
					+ " 页面ID='" + pageId + '\'' 
					+ ", 页面Class='" + pageClass + '\''
					+ " 上一个页面ID='" + previousPage.getPageId() + '\''
					+ ", 上一个页面Class='" + previousPage.getPageClass() + '\'' 
					+ '}';
		}
		return pageStr;
	}
}
