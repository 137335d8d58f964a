/*
 * Connects the Vungle publisher SDK to the TPN ad framework, serving both interstitial and
 * rewarded requests from the same playable ad. There is no real caching step: cache and ready
 * queries answer at once from isAdPlayable. The giveReward flag records which kind of ad is
 * playing, so that onAdEnd routes its click and close notifications to the matching wrapper.
 * Initialisation and listener registration run on the UI thread, and resume and pause are
 * forwarded to the SDK.
 */
package plugin.tpnvungle;

import android.os.Bundle;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

	private VunglePub vg = VunglePub.getInstance();

	/**
	 * True only between an incentivized playAd and the following onAdEnd.
	 */
	private boolean giveReward = false;

	private InterstitialWrapper interstitialWrapper;
	private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;

	@Override
	protected void addWrappers() {
		wrappers.add( interstitialWrapper = new InterstitialWrapper( this ) );
		wrappers.add( incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper( this ) );
	}

	@Override
	protected void init( Bundle parameters ) {
		final String appId = parameters.getString( "appId" );
		vg = VunglePub.getInstance();
		// The runnable runs later on the UI thread, so init returns before the SDK is initialised;
		// appId is captured as a final local for it.
		TPNEnvironment.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				vg.init( TPNEnvironment.getActivity(), appId );
				vg.setEventListeners( new VungleEventListener() );
			}
		});
	}

	@Override
	public void cacheInterstitial( String pid ) {
		// Nothing is loaded here; the current playable state is reported straight away as the load
		// result.
		interstitialWrapper.notifyInterstitialLoaded( vg.isAdPlayable() );
	}

	@Override
	public boolean hasInterstitialReady( String pid ) {
		return vg.isAdPlayable();
	}

	@Override
	public void showInterstitial( String pid ) {
		if( vg.isAdPlayable() ) {
			vg.playAd();
		} else {
			// Showing with no playable ad is reported as an immediate close, so the caller's flow
			// still ends.
			interstitialWrapper.notifyInterstitialClosed();
		}
	}

	@Override
	public void cacheIncentivizedInterstitial( ) {
		incentivizedInterstitialWrapper.notifyLoaded( vg.isAdPlayable() );
	}

	@Override
	public boolean hasIncentivizedInterstitialReady( ) {
		return vg.isAdPlayable();
	}

	@Override
	public void showIncentivizedInterstitial( ) {
		if( vg.isAdPlayable() ) {
			AdConfig config = new AdConfig();
			config.setIncentivized( true );
			// The flag is set before playAd so that onAdEnd sends its events to the incentivized
			// wrapper.
			giveReward = true;
			vg.playAd(config);
		} else {
			// As with the interstitial, an unplayable ad still ends, here without a reward.
			incentivizedInterstitialWrapper.notifyClosed( false );
		}
	}

	private class VungleEventListener implements EventListener {

		@Override
		public void onAdEnd( boolean wasSuccessfulView, boolean wasCallToActionClicked ) {
			// The flag decides which wrapper hears the click and close. For a rewarded ad, the
			// reward equals wasSuccessfulView.
			if( giveReward ) {
				if ( wasCallToActionClicked ) {
					incentivizedInterstitialWrapper.notifyClicked();
				}
				incentivizedInterstitialWrapper.notifyClosed( wasSuccessfulView );
			} else {
				if ( wasCallToActionClicked ) {
					interstitialWrapper.notifyClicked();
				}
				interstitialWrapper.notifyInterstitialClosed();
			}
			// Cleared for the next ad. Both kinds of ad end with notifyVideoEnded.
			giveReward = false;
			notifyVideoEnded();
		}

		@Override
		public void onAdStart() {
			notifyVideoStarted();
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
		}

		@Override
		public void onAdUnavailable(String msg) {
		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
			// Both ad kinds share one ad, so losing playability invalidates both wrappers. Gaining
			// it only updates the rewarded availability.
			incentivizedInterstitialWrapper.notifyAvailabilityChanged( isAdPlayable );
			if( !isAdPlayable ) {
				interstitialWrapper.notifyInterstitialInvalidated();
				incentivizedInterstitialWrapper.notifyInvalidated();
			}
		}
	}

	@Override
	public void onStart() {}

	@Override
	public void onResume() {
		vg.onResume();
	}

	@Override
	public void onPause() {
		vg.onPause();
	}

	@Override
	public void onStop() {}

	@Override
	public void onCreate() {}
}
