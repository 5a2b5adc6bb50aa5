/*
 * Groups classes under a year and title, with an isOpen flag for expanded state.
 */
package com.dorderex.communicate.domain.classes;

/**
 * 通讯录班级列表，父类
 *
 */
public class ClassYearSortFather {

    public int year;
    public String title;
    public boolean isOpen;
    
    @Override
	public boolean equals(Object o) {
    	ClassYearSortFather data = (ClassYearSortFather)o;
		// Year and title decide equality; hashCode joins the same two values.
		return year == data.year && title.equals(data.title);
	}

	@Override
	public int hashCode() {
		String str = String.valueOf(year) + title;
		return str.hashCode();
	}
}
