/*
 * Holds one list row as four strings (page, title, index and words), set and read through
 * lowercase-named accessors.
 */
package com.brilator.data.vo;

public class MainListVO {

	private String page;
	private String title;
	private String index;
	private String words;

	public void setpage(String page){this.page = page;}
	public String getpage(){return page;}

	public void settitle(String title){this.title = title;}
	public String gettitle(){return title;}

	public void setindex(String index){this.index = index;}
	public String getindex(){return index;}

	public void setwords(String words){this.words = words;}
	public String getwords(){return words;}

}
