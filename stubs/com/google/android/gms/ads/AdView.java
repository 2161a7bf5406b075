// Stand-in for the Google Mobile Ads banner, which is not rebuilt here: a plain view (the
// adview layout gives it its size and colour) that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest){
	}
}
