/*
 * Node of a category tree: subList holds the children, and toPrint shows only id and name.
 */
package com.solrifen.zhitu.phone.entity;

import java.util.List;

public class Category {

	public String id;
	public String name;
	public String url;
	public List<Category> subList;
	
	public String toPrint() {

		return "id= " + id + ", name= " + name + "; ";
	}
}
