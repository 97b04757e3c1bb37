package com.brilator.data.vo;

/**
 * All fields are strings, even page and index, and stay null until set.
 */
public class MainListVO {

	private String page;
	private String title;
	private String index;
	private String words;

	public void setpage(String name){this.page = name;}
	public String getpage(){return page;}

	public void settitle(String name){this.title = name;}
	public String gettitle(){return title;}

	public void setindex(String i){this.index = i;}
	public String getindex(){return index;}

	public void setwords(String name){this.words = name;}
	public String getwords(){return words;}

}
