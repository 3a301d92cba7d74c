/*
 * Presents prefix followed by an int's decimal digits as a CharSequence, rewriting one char
 * buffer; basep marks where digits begin in chars.
 */
package com.doodlemobile.basket.util;

public class IntegerCharSequence implements CharSequence {
	protected char[] chars;
	protected String prefix;
	protected int value=-1;
	protected int maxsize;
	protected boolean fillZero;
	protected int basep=0;
	public IntegerCharSequence(String prefix,int maxsize,boolean fillZero){
		this.prefix=prefix;
		this.chars=new char[maxsize];
		this.maxsize=maxsize;
		this.fillZero=fillZero;
		setValue(0);
	}
	
	public void setValue(int value){
		if(value!=this.value){
			int num=value;
			this.value=value;
			// Digits fill right to left; without fillZero the loop stops at the leading digit,
			// e.g. maxsize 4 and value 42 leave basep 2, so length is prefix plus 2. Extra high
			// digits are dropped.
			for (int i=0;i<maxsize;i++){
				chars[maxsize-1-i]=(char)((num%10)+'0');
				num=num/10;
				if(num==0&&!fillZero){
					basep=maxsize-1-i;
					return;
				}
			}
			basep=0;
		}
	}
	
	@Override
	public char charAt(int p) {
		if(p<prefix.length())				
			return prefix.charAt(p);
		else
			return this.chars[p-prefix.length()+basep];
	}

	@Override
	public int length() {
		return prefix.length()+maxsize-basep;
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		throw new UnsupportedOperationException();
	}

	public int getValue() {
		return value;
	}
}
