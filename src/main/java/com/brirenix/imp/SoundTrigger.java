/*
 * Plays a sound when the trigger executes, with the sound resource and channel volumes read once
 * from layout attributes at construction; a missing sound attribute makes execution do nothing.
 */
package com.brirenix.imp;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.trailer.Trigger;

public class SoundTrigger extends Trigger {
	
	int soundid;
	float leftVolume;
	float rightVolume;

	public SoundTrigger(IContext context, AttributeSet attrs) {
		super(context, attrs);
		
		// -1 marks an absent "sound" attribute and is checked in execute.
		soundid = attrs.getAttributeResourceValue(null, "sound", -1);
		float volume = attrs.getAttributeFloatValue(null, "volume", 1.0f);
		// Each channel falls back to "volume", which falls back to 1.0f, so volume="0.5" alone
		// plays at 0.5 on both sides.
		leftVolume = attrs.getAttributeFloatValue(null, "leftvolume", volume);
		rightVolume = attrs.getAttributeFloatValue(null, "rightvolume", volume);
	}

	@Override
	public void execute() {
		if (soundid != -1) {
			Main.soundmanager.playSound(soundid, leftVolume, rightVolume);
		}
	}

}
