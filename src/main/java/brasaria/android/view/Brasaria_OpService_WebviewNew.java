/*
 * A dialog-based web view that defaults to a full-screen, translucent, title-less theme and
 * otherwise leaves all loading to the base class.
 */
package brasaria.android.view;

import android.content.Context;

public class Brasaria_OpService_WebviewNew extends Brasaria_Webview_Base {

	public Brasaria_OpService_WebviewNew(Context con) {
		super(con, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	public Brasaria_OpService_WebviewNew(Context con, int theme) {
		super(con, theme);
	}
	
	@Override
	public void show_webview(String url) {
		super.show_webview(url);
	}

}
