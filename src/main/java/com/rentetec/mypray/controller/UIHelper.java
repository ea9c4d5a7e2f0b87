/*
 * View helpers that fill a prayer status icon from a Pray, convert dp to pixels and add a banner
 * ad to the activity's main layout at runtime. Each method works only on the views and resources
 * passed to it and keeps no state.
 */
package com.rentetec.mypray.controller;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rentetec.mypray.R;
import com.rentetec.mypray.db.Pray;

public class UIHelper {
	
	/**
	 * A null Pray or MODE_NOPRAY makes the icon INVISIBLE, which keeps its space in the layout.
	 * MODE_ABSENT shows only the absent image. Any other mode shows the time, picks the jamaah or
	 * munfarid image and fills the progress bar from getTimer. For sunnah prayers the bar stays
	 * hidden but still keeps its space.
	 */
	public static void prayInfo(View view, Pray p) {
		
		View parent = view.findViewById(R.id.icon_pray);
		if(p == null || p.getMode() == Pray.MODE_NOPRAY) {
			
			parent.setVisibility(View.INVISIBLE);
			
		} else {
		
			TextView time = (TextView) parent.findViewById(R.id.icon_pray_time);
			ProgressBar bar = (ProgressBar) parent.findViewById(android.R.id.progress);
			ImageView mode = (ImageView) parent.findViewById(R.id.icon_pray_mode);
			
			parent.setVisibility(View.VISIBLE);
			if(p.getMode() == Pray.MODE_ABSENT) {
				
				mode.setImageResource(R.drawable.ic_absent);				
				time.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
				
			} else {
				
				time.setText(p.getTime());
				mode.setImageResource(p.getMode() == Pray.MODE_JAMAAH ? R.drawable.ic_pray_jamaah : R.drawable.ic_pray_munfarid);
				
				time.setVisibility(View.VISIBLE);
				bar.setProgress(p.getTimer());
				bar.setVisibility(p.isSunnah() ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
	
	public static int dpToPixel(Resources r, int dp) {
		// For example, 16 dp on a density of 2.0 gives 32 px, rounded to the nearest pixel.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
	}

	public static void showAds(Activity activity) {

        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.main_layout);
        
        AdView adView = new AdView(activity.getBaseContext());
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);
        // The view is added with the parent's default layout params first.
        parent.addView(adView);
        // Only a RelativeLayout parent pins the banner to the bottom at full width; other parents
        // keep those default params.
        if (parent instanceof RelativeLayout){
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adView.setLayoutParams(lp);
        }
        
        //Create an ad request. Check logcat output for the hashed device ID to
        //get test ads on a physical device
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")  
                .build();

        //Start loading the ad in the background.
        adView.loadAd(adRequest);
	}
}
