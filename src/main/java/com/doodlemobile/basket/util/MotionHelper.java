/*
 * Copies an Android MotionEvent into a reusable buffer so callers can move or scale touch
 * positions and later restore them. A static probe picks a multi-touch or a single-pointer wrapper
 * once at class load, and assign() delegates to it. Each pointer takes five floats in
 * mDataSamples; the first four hold adjusted x, adjusted y, raw x and raw y.
 */
package com.doodlemobile.basket.util;

import android.view.MotionEvent;

public class MotionHelper {
	public interface Wrapper{
		void assign(MotionEvent src,MotionHelper dst);
	}
	/**
	 * Adjusted coordinates are raw * factor + adjust, e.g. raw x 100 with factor 0.5 and adjust 1
	 * stores 51.
	 */
	public static float globalMotionFactorX=1.0f;
	public static float globalMotionFactorY=1.0f;
	
	public static float globalMotionAdjustX=1f;
	public static float globalMotionAdjustY=1f;
	
	public final static int ACTION_MASK             = MotionEvent.ACTION_MASK;    
    public final static int ACTION_POINTER_INDEX_SHIFT = MotionEvent.ACTION_POINTER_INDEX_SHIFT;    
    private static final int MAX_MOTION_POINT_COUNT=20;
    private static final int NUM_SAMPLE_DATA=5;
    private int[] mPointerId=new int[MAX_MOTION_POINT_COUNT];  
    private int mAction;  
    private int mNumPointers;  
    private long mTimeStamp;  
    private float []mDataSamples=new float[MAX_MOTION_POINT_COUNT*NUM_SAMPLE_DATA];  
    private static Wrapper wrapper;
    private static int motionVersion=0;
    static{
    	// multi-touch is available when the pointer-indexed accessors exist
    	try{
    		// getMethod throws when an accessor is missing, leaving motionVersion at 0 so the
    		// single-pointer wrapper is chosen.
    		MotionEvent.class.getMethod("getPointerCount");
    		MotionEvent.class.getMethod("getPointerId", int.class);
    		MotionEvent.class.getMethod("getX", int.class);
    		MotionEvent.class.getMethod("getY", int.class);    		
    		motionVersion=5;
    	}catch(Exception e){
		}
    	
    	if(motionVersion>=5){
    		wrapper=new Wrapper(){
				@Override
				public void assign(MotionEvent src, MotionHelper dst) {
					dst.mAction=src.getAction();
					// Clamped so the fixed-size arrays are never overrun.
					dst.mNumPointers=Math.min(MAX_MOTION_POINT_COUNT,src.getPointerCount());
		    		for(int k=0;k<dst.mNumPointers&&k<MAX_MOTION_POINT_COUNT;k++){
		    			int s=NUM_SAMPLE_DATA*k;
		    			dst.mPointerId[k]=src.getPointerId(k);
		    			dst.mDataSamples[s++]=src.getX(k)*globalMotionFactorX+globalMotionAdjustX;
		    			dst.mDataSamples[s++]=src.getY(k)*globalMotionFactorY+globalMotionAdjustY;
		    			dst.mDataSamples[s++]=src.getX(k);
		    			dst.mDataSamples[s++]=src.getY(k);
		    			dst.mTimeStamp=src.getEventTime();
		    		}
				}
    		};
    	}else{
    		wrapper=new Wrapper(){
				@Override
				public void assign(MotionEvent src, MotionHelper dst) {
					dst.mAction=src.getAction();
					// The fallback always reports one pointer with id 0.
					dst.mNumPointers=1;
	    			int s=0;	    			
	    			dst.mPointerId[0]=0;
	    			dst.mDataSamples[s++]=src.getX()*globalMotionFactorX+globalMotionAdjustX;
	    			dst.mDataSamples[s++]=src.getY()*globalMotionFactorY+globalMotionAdjustY;
	    			dst.mDataSamples[s++]=src.getX();
	    			dst.mDataSamples[s++]=src.getY();
	    			dst.mTimeStamp=src.getEventTime();	    		
				}
    		};
    	}
    }
    
    public static int getMaxPointCount(){
		return motionVersion>=5?MAX_MOTION_POINT_COUNT:1;
	}
	
    public void assign(MotionEvent src){
		wrapper.assign(src,this);
	}
    
    public int getPointerCount(){
    	return mNumPointers;
    }
    
    public int getPointerId(int index){
    	return mPointerId[index];
    }    
	
	public float getX(int index){
		return mDataSamples[index*NUM_SAMPLE_DATA];
	}
	
	public float getRawX(int index){
		return mDataSamples[index*NUM_SAMPLE_DATA+2];
	}
	
	public float getX(){
		return getX(0);
	}
	
	public float getY(){
		return getY(0);
	}
	
	public float getY(int index){
		return mDataSamples[index*NUM_SAMPLE_DATA+1];
	}	
	
	public float getRawY(int index){
		return mDataSamples[index*NUM_SAMPLE_DATA+3];
	}	
	
	public float getRawX(){
		return getRawX(0);
	}
	
	public float getRawY(){
		return getRawY(0);
	}	

	public long getEventTime(){
		return mTimeStamp;
	}
	
	public int getAction(){ 
		// The low bits hold the action code; the higher bits carry the pointer index that
		// getActionPointer reads.
		return mAction & ACTION_MASK;
	}
	
	public void setAction(int action) {
		// Replaces only the action-code bits and keeps the pointer index; action must fit within
		// ACTION_MASK or it spills into the index bits.
		mAction = (mAction & ~ACTION_MASK) | action;
    }
	
	public int getActionPointer(){
		return mAction>>ACTION_POINTER_INDEX_SHIFT;
	}

	public void setLocation(float x,float y){
		// Sets only pointer 0's adjusted position, leaving the raw copies for reset().
		mDataSamples[0]=x;
		mDataSamples[1]=y;
	}
	
	public void offsetLocation(float dx,float dy){
		for(int i=0;i<mNumPointers;i++){
			int s=i*NUM_SAMPLE_DATA;
			// Only adjusted coordinates move; the raw copies stay untouched.
			mDataSamples[s++]+=dx;
			mDataSamples[s++]+=dy;
		}
	}
	
	public void scaleLocation(float sx,float sy){
		for(int i=0;i<mNumPointers;i++){
			int s=i*NUM_SAMPLE_DATA;
			mDataSamples[s++]*=sx;
			mDataSamples[s++]*=sy;
		}
	}
	
	public void reset(){
		for(int i=0;i<mNumPointers;i++){
			int s=i*NUM_SAMPLE_DATA;
			// Copies raw values back over the adjusted ones, undoing factors, adjustments, offsets
			// and scaling.
			mDataSamples[s]=mDataSamples[s+2];
			mDataSamples[s+1]=mDataSamples[s+3];
		}
	}
}
