/*
 * Abstract full-screen splash that a subclass finishes by implementing onSplashStop. If the extend
 * adapter supports SPLASH, the work is handed to it. Otherwise drawables named splash_img_0,
 * splash_img_1 and so on are collected in order and shown one after another, each fading in and
 * out. onSplashStop runs when the list is used up or when it is empty. Any activity result
 * restarts the image splash.
 */
package com.tellerio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class GameSplashActivity extends Activity {
	/**
	 * Resource ids in display order, cleared and rebuilt by each startSplash.
	 */
	private List<Integer> splashImageIds = new ArrayList<Integer>();
	private ImageView splashImage = null;
	private RelativeLayout splashLayout = null;

	private boolean isAnimating = false;//是否正在显示动画

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.d("BaseLib","splashActivity onCreate");


		// When the adapter handles SPLASH, this activity shows no images until onActivityResult
		// calls startSplash.
		if(Extend.getInstance().isFunctionSupported(FuncType.SPLASH)){
			Extend.getInstance().callFunction(this,FuncType.SPLASH);
		}else{
			startSplash();
		}
	}
	public void startSplash(){
		// A missing first image means there is no splash at all, so onSplashStop runs at once.
		int drawableId = getResources().getIdentifier("splash_img_0", "drawable", getPackageName());
		if(drawableId==0) {
			onSplashStop();
			return;
		}
		splashImageIds.clear();
		int seq = 0;
		// The loop re-reads splash_img_0 starting at seq 0 and stops at the first missing number.
		// With images 0, 1 and 3, only the ids for 0 and 1 are kept.
		while(drawableId!=0){
			drawableId = getResources().getIdentifier("splash_img_"+seq, "drawable", getPackageName());
			if(drawableId!=0)
				splashImageIds.add(drawableId);
			seq++;
		}

		setupSplashView();
		showSplash(0);
	}
	public void stopSplash(){
		onSplashStop();
	}
	public abstract int getBackgroundColor();

	public abstract void onSplashStop();

	private void setupSplashView() {
		splashLayout = new RelativeLayout(this);
		splashLayout.setBackgroundColor(getBackgroundColor());
		// Starts hidden. showSplash makes it visible once an animation begins.
		splashLayout.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		splashImage = new ImageView(this);
		splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		splashLayout.addView(splashImage, rllp2);
		setContentView(splashLayout, rllp);
	}

	private static Animation createSplashAnimation() {
		AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);
		aa.setInterpolator(new DecelerateInterpolator());
		aa.setDuration(500L);

		AlphaAnimation aa2 = new AlphaAnimation(1.0F, 0.0F);
		aa2.setInterpolator(new AccelerateInterpolator());
		aa2.setStartOffset(1500L);
		aa2.setDuration(500L);

		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		as.addAnimation(aa2);
		return as;
	}

	private void showSplash(final int index) {
		// Past the last index the chain is over, so onSplashStop runs here after the final image.
		if (splashImageIds.size() <= index) {
			onSplashStop();
			return;
		}

		// While an image is animating, a second call does nothing, so two chains never run at
		// once.
		if(!isAnimating) {
			isAnimating = true;

			splashImage.setImageResource(splashImageIds.get(index));
			// Fades in over 0 to 500 ms, holds, then fades out from 1500 to 2000 ms, so each image
			// shows for about two seconds. The set does not share interpolators, so each half
			// keeps its own easing.
			AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);
			aa.setInterpolator(new DecelerateInterpolator());
			aa.setDuration(500L);

			AlphaAnimation aa2 = new AlphaAnimation(1.0F, 0.0F);
			aa2.setInterpolator(new AccelerateInterpolator());
			aa2.setStartOffset(1500L);
			aa2.setDuration(500L);
			AnimationSet as = new AnimationSet(false);
			as.addAnimation(aa);
			as.addAnimation(aa2);

			as.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// The flag is cleared before the recursive call. Otherwise the isAnimating guard
				// would skip the next image.
				public void onAnimationEnd(Animation animation) {
					splashLayout.setVisibility(View.INVISIBLE);
					isAnimating = false;
					showSplash(index + 1);
				}
			});
			splashLayout.startAnimation(as);
			splashLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupAndShowSplash(){
		splashLayout = new RelativeLayout(this);
		splashLayout.setBackgroundColor(getBackgroundColor());
		splashLayout.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		splashImage = new ImageView(this);
		splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		splashLayout.addView(splashImage, rllp2);
		setContentView(splashLayout, rllp);
		showSplash(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		startSplash();
	}
}
