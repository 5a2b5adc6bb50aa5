/*
 * Groups a grade entry by code and name, with an isOpen flag for expanded state.
 */
package com.dorderex.communicate.domain.classes;

/**
 * 通讯录年级列表，父类
 *
 */
public class ClassLevelSortFather {
	
	public String dicCode;
	public String dicName;	
	public boolean isOpen;
	
	@Override
	public boolean equals(Object o) {
		// Equality uses only dicCode and dicName; isOpen is ignored.
		ClassLevelSortFather data = (ClassLevelSortFather)o;
		return dicCode.equals(data.dicCode) && dicName.equals(data.dicName);
	}

	@Override
	public int hashCode() {
		// Joining both values keeps hashCode consistent with equals; String.valueOf turns a null
		// code into "null".
		String str = String.valueOf(dicCode) + dicName;
		return str.hashCode();
	}	
}
