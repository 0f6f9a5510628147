/*
 * Contract for an input style: it validates text, derives variant styles and reports an error id.
 */
package com.renrifen.smartlock;

public interface IEditTextStyle {  
	
	public boolean check(String body);  
	
	//通过这里加载其他类型的EditText风格   
	public IEditTextStyle getEntity(Object... object);  
	
	public int getErrorId();  
}
