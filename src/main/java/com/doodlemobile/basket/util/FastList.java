/*
 * Keeps a singly linked list in two parallel arrays: list holds items, next holds each slot's
 * successor, and -1 ends a chain. Push adds at the head; released slots join a recycle chain and
 * are reused first.
 */
package com.doodlemobile.basket.util;

public class FastList<Type> {
	final public static int DEFAULT_FASTLIST_SIZE=256;
	protected Object []list;
	protected int []next;
	int count;
	int recycle=-1;
	int first=-1;
	int top=0;
	public FastList(){
		this(DEFAULT_FASTLIST_SIZE);
	}
	
	public FastList(int capacity){
		count=0;
		list=new Object[capacity];
		next=new int[capacity];		
	}
	
	public int getCount(){
		return count;
	}
	
	public void clear(){
		int p=first;
		while(p!=-1){
			list[p]=null;
			p=next[p];
		}
		first=-1;
		recycle=-1;
		top=0;
		count=0;
	}
		
	public void push(Type data){
		int p;
		// The top counter only grows, so no more than capacity entries may be live at once.
		if(recycle>=0){
			p=recycle;
			recycle=next[recycle];
		}else{
			p=top;
			top++;
		}
		list[p]=data;
		next[p]=first;
		first=p;
		count++;
	}
	
	public int first(){
		return first;
	}

	public int next(int pos){
		return next[pos];
	}
	
	/**
	 * Removes the entry following pos (or the first entry when pos is negative)
	 * and returns the index of the entry after the removed one.
	 */
	public int release(int pos){
		int rpos;
		if(pos<0)
			rpos=first;
		else
			rpos=next[pos];
		int ret=next[rpos];
		if(pos<0)
			first=ret;
		else
			next[pos]=ret;
		list[rpos]=null;
		// The freed slot becomes the head of the recycle chain.
		next[rpos]=recycle;
		recycle=rpos;
		count--;
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public Type get(int pos){
		return (Type)list[pos];
	}
	
}
