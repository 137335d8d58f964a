/*
 * Builds a Lua module whose four functions create, load, move and remove one WebView laid over the
 * activity's content view, with an optional close button. invoke registers these functions under
 * the name given as its first argument. Each function reads its Lua arguments on the calling
 * thread, then posts the view work to the UI thread. That work acts on the shared webView and
 * imageButton fields, and the null checks turn calls made after removal into no-ops. The Lua
 * callback passed to newWebView is called with each page's URL when the page starts loading. Links
 * using the intent: scheme are handed to other activities when possible.
 */
package plugin.tpnwebview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.draderex.tpnlibrary.JF;
import br.com.draderex.tpnlibrary.LuaTools;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaValueProxy;
import com.naef.jnlua.NamedJavaFunction;

import java.net.URISyntaxException;

public class LuaLoader implements JavaFunction {
	/**
	 * Holds only the most recent view created by newWebView; it is null again once the view has
	 * been removed.
	 */
	private WebView webView = null;
	/**
	 * Holds the Lua function that receives each page-start URL; it is set by newWebView.
	 */
	private LuaValueProxy callback = null;

	ImageButton imageButton = null;

	private int newWebView( LuaState luaState ) {
		// Lua arguments are x, y, width and height, then the callback at index 5 and, at index 6,
		// a table whose x and y place the close button.
		final float x = (float)luaState.checkNumber( 1 ),
			y = (float)luaState.checkNumber( 2 );
		final int width = luaState.checkInteger( 3 ),
			height = luaState.checkInteger( 4 );
		// The proxy keeps a reference to the Lua value, so the callback stays usable after this
		// call returns.
		callback = luaState.getProxy( 5 );
		final Bundle parameters = LuaTools.checkBundle( luaState, 6 );

		TPNEnvironment.getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				webView = new WebView( TPNEnvironment.getActivity() );
				RelativeLayout.LayoutParams layoutParams;
				// When both sizes are negative, the view fills its parent and x and y are ignored.
				// If only one is negative, it goes straight into LayoutParams, where -1 means
				// match-parent and -2 means wrap-content.
				if(width < 0 && height < 0) {
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				} else {
					layoutParams = new RelativeLayout.LayoutParams(width, height);
					webView.setX(x);
					webView.setY(y);
				}
				webView.setLayoutParams(layoutParams);

				webView.getSettings().setJavaScriptEnabled(true);
				TPNEnvironment.getActivity().getContentView().addView(webView);

				// A negative x or y disables the button. Bundle.getDouble returns 0.0 for a
				// missing key, so missing keys give the default position chosen below.
				int buttonTop =(int)Math.round(parameters.getDouble("y"));
				int buttonLeft =(int)Math.round(parameters.getDouble("x"));

				if(buttonTop >= 0 && buttonLeft >= 0)
				{
					imageButton = new ImageButton( TPNEnvironment.getActivity() );

					WindowManager wm = (WindowManager)TPNEnvironment.getActivity().getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();

					Point size = new Point();
					display.getSize(size);

					// The button is 5% of the screen height. On a 1080x1920 screen it is 96 px; a
					// top of 0 becomes round(96 - 48) = 48, and a left of 0 becomes round(21.6) =
					// 22.
					int buttonSize = Math.round(size.y * 0.05f);

					if(buttonTop == 0)
						buttonTop = Math.round(size.y * 0.05f - buttonSize * 0.5f);
					if(buttonLeft == 0)
						buttonLeft = Math.round(size.x * 0.02f);

					Bitmap image = BitmapFactory.decodeResource(TPNEnvironment.getActivity().getResources(), R.drawable.btn_close);
					// The bitmap side is capped at 105 px: 1920 px of height gives 96, while 2560
					// gives 128, which is capped to 105.
					image = Bitmap.createScaledBitmap(image, Math.min(105, buttonSize), Math.min(105, buttonSize), false);

					imageButton.setImageBitmap(image);
					imageButton.setBackgroundColor( Color.TRANSPARENT );
					imageButton.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											/**
											 * If webview is created, it should be finished
											 */
											if (webView != null) {
												// Clicking removes both views, destroys the page and
												// clears both fields, so later calls find no view.
												TPNEnvironment.getActivity().getContentView().removeView(webView);
												TPNEnvironment.getActivity().getContentView().removeView(imageButton);
												webView.destroy();
												webView = null;
												imageButton = null;
											}
										}
									});
								}
							}
					);

					RelativeLayout.LayoutParams imageButtonParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The margins place the button inside the content view, independently of the
					// web view's x and y.
					imageButtonParms.leftMargin = buttonLeft;
					imageButtonParms.topMargin = buttonTop;

					imageButton.setLayoutParams(imageButtonParms);
					imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageButton.setAdjustViewBounds(true);

					TPNEnvironment.getActivity().getContentView().addView(imageButton);
				}

				webView.setWebChromeClient( new WebChromeClient() );
				// MyWebViewClient forwards page starts to the Lua callback and takes over intent:
				// links.
				webView.setWebViewClient( new MyWebViewClient() );
			}
		} );
		return 1;
	}

	private int webViewLoadRequest( LuaState luaState ) {
		final String url = luaState.checkString( 1 );

		TPNEnvironment.getActivity().runOnUiThread( new Runnable() {

			@Override
			public void run() {
				// Once the view is closed or removed there is nothing to load into.
				if( webView == null ) {
					return;
				}
				// A hardware layer is used from KitKat (API 19) upward, and a software layer below
				// that.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
					webView.setLayerType( View.LAYER_TYPE_HARDWARE, null );
				} else {
					webView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
				}

				webView.loadUrl( url );
			}
		} );
		return 1;
	}

	private int webViewRemoveSelf( LuaState luaState )
	{
		TPNEnvironment.getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				// The null check lets removal be called more than once without error.
				if( webView != null ) {
					TPNEnvironment.getActivity().getContentView().removeView( webView );
					TPNEnvironment.getActivity().getContentView().removeView( imageButton );
					webView.destroy();
					webView = null;
				}
			}
		} );
		return 1;
	}

	private int webViewSetBoundingBox( LuaState luaState ) {
		final float x = (float)luaState.checkNumber( 1 ),
			y = (float)luaState.checkNumber( 2 );
		final int width = luaState.checkInteger( 3 ),
			height = luaState.checkInteger( 4 );
		TPNEnvironment.getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				if( webView == null ) {
					return;
				}
				// The new params replace any fill-parent params set at creation; negative values
				// again act as the LayoutParams constants.
				webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				webView.setX(x);
				webView.setY(y);
			}
		} );
		return 1;
	}

	@Override
	public int invoke( LuaState luaState ) {
		// Each entry pairs a Lua name with a wrapper that forwards to the matching private method.
		NamedJavaFunction[] library = new NamedJavaFunction[] {
			new JF("newWebView", new JavaFunction() {
				@Override
				public int invoke(LuaState luaState) {
					return newWebView( luaState );
				}
			}),
			new JF("webViewLoadRequest", new JavaFunction() {
				@Override
				public int invoke(LuaState luaState) {
					return webViewLoadRequest( luaState );
				}
			}),
			new JF("webViewRemoveSelf", new JavaFunction() {
				@Override
				public int invoke(LuaState luaState) {
					return webViewRemoveSelf( luaState );
				}
			}),
			new JF("webViewSetBoundingBox", new JavaFunction() {
				@Override
				public int invoke(LuaState luaState) {
					return webViewSetBoundingBox( luaState );
				}
			})
		};

		// The first Lua argument names the global table that register fills with the four
		// functions.
		String packageName = luaState.toString(1);
		luaState.register(packageName, library);
		return 1;
	}

	private class MyWebViewClient extends WebViewClient
	{
		public MyWebViewClient()
		{
		}

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// WebViewClient callbacks run on the UI thread, so the Lua call is dispatched to the
			// Lua runtime. The URL is the only argument, and no results are kept.
			TPNEnvironment.dispatchTask( new TPNRuntimeTask() {
				@Override
				public void executeUsing( TPNRuntime runtime ) {
					LuaState L = runtime.getLuaState();
					callback.pushValue( L );
					L.pushString( url );
					L.call( 1, 0 );
				}
			} );
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Only intent: URLs can be taken over; returning false for all others lets the view
			// load them itself.
			boolean supress = false;
			if( url.startsWith( "intent:" ) ) {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// Only let web pages open browsable activities, never an explicit component
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					// The handling is tried in order: first an activity that resolves the intent,
					// then the fallback URL loaded in this view, then the store page for the
					// intent's package. If none applies, the URL is left to the view.
					String fallbackUrl = intent.getStringExtra("browser_fallback_url");
					if (intent.resolveActivity(TPNEnvironment.getActivity().getPackageManager()) != null) {
						// The close button goes only when another activity takes over; otherwise
						// the page stays in this view and the button with it.
						TPNEnvironment.getActivity().getContentView().removeView(imageButton);
						TPNEnvironment.getActivity().startActivity(intent);
						supress = true;
					} else if (fallbackUrl != null) {
						view.loadUrl(fallbackUrl);
						supress = true;
					} else {
						PackageManager packageManager = TPNEnvironment.getActivity().getPackageManager();
						Intent marketIntent = (new Intent(Intent.ACTION_VIEW)).setData(Uri.parse("market://details?id=" + intent.getPackage()));
						if (marketIntent.resolveActivity(packageManager) != null) {
							TPNEnvironment.getActivity().getContentView().removeView(imageButton);
							TPNEnvironment.getActivity().startActivity(marketIntent);
							supress = true;
						}
					}
				} catch (URISyntaxException e) {
					// A malformed intent URI is left for the view to load.
					supress = false;
				}
			}
			return supress;
		}
	}
}
