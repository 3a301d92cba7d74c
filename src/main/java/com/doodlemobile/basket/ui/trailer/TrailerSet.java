package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;

import java.util.ArrayList;

/**
 * The trailers of one screen, as read by TrailerInflater.
 */
public class TrailerSet {
	ArrayList<Trailer> trailers = new ArrayList<Trailer>();

	public TrailerSet(IContext context, AttributeSet attrs) {
	}

	/** Returns the trailer with this id, or null. */
	public Trailer getTrailer(int id) {
		// Searches in list order, so the first trailer with the id wins. Trailers without an id
		// hold -1 and match getTrailer(-1).
		for (Trailer t : trailers)
			if (t.getId() == id)
				return t;
		return null;
	}

	/** Resolves every controller's target in the view tree. */
	public void prepare(UIView view) {
		for (Trailer t : trailers)
			for (TrailerController c : t.controls)
				c.prepare(view);
	}
}
