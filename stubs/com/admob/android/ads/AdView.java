package com.admob.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the AdMob ad view. The ad service is not rebuilt here: this is an empty layout
 * that takes its gravity and shows no ad.
 */
public class AdView extends LinearLayout {
	public AdView(Context context) {
		super(context);
	}
}
