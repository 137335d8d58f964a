/*
 * Connects the ironSource mediation SDK to the TPN ad framework for both plain interstitials and
 * rewarded videos. init reads the user id and app key from the bundle, registers the two listeners
 * and then initialises the SDK. After that, the listeners translate SDK events into notifications
 * on the two wrappers created in addWrappers. The hasReward flag is shared between
 * showIncentivizedInterstitial and the rewarded listener: it is cleared before a show, set when
 * the SDK grants the reward, and reported and cleared when the video closes. Activity pause and
 * resume are forwarded to the SDK.
 */
package plugin.tpnsupersonic;

import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class LuaLoader extends TPNAdNetwork
    implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

	private String mUserId;
	private String mAppKey;
	/**
	 * Holds whether the current rewarded video has granted its reward, so that the close event can
	 * report it.
	 */
	private boolean hasReward = false;

	private InterstitialWrapper interstitialWrapper;
	private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;

	@Override
	protected void addWrappers() {
		// The listeners below dereference these fields, so the wrappers must exist before the SDK
		// delivers its first callback.
		wrappers.add( interstitialWrapper = new InterstitialWrapper( this ) );
		wrappers.add( incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper( this ) );
	}

	private IronSource mMediationAgent;

	// Rewarded Video Listener - full listener

	RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

		@Override
		public void onRewardedVideoAdShowFailed( IronSourceError ironSourceError ) {
			// A failed show counts as no reward, and the failure goes to the wrapper through its
			// own notification rather than as a close.
			hasReward = false;
			incentivizedInterstitialWrapper.notifyFailed( );
		}

		@Override
		public void onRewardedVideoAdRewarded( Placement placement ) {
			hasReward = true;
		}

		@Override
		public void onRewardedVideoAdOpened( ) {
		}

		@Override
		public void onRewardedVideoAdEnded( ) {
		}

		@Override
		public void onRewardedVideoAdClosed( ) {
			// The reward is reported at close and then cleared. For example, rewarded then closed
			// gives notifyClosed(true), while closing before the reward gives notifyClosed(false).
			incentivizedInterstitialWrapper.notifyClosed( hasReward );
			hasReward = false;
		}

		@Override
		public void onRewardedVideoAvailabilityChanged( boolean available ) {
			// Rewarded videos are not loaded explicitly; the SDK reports availability here as it
			// changes.
			incentivizedInterstitialWrapper.notifyAvailabilityChanged( available );
		}

		@Override
		public void onRewardedVideoAdStarted( ) {
		}
	};

	// Interstitial Listener
	InterstitialListener mInterstitialListener = new InterstitialListener() {
		/**
		 * Invoked when Interstitial Ad is ready to be shown after load function.
		 */
		@Override
		public void onInterstitialAdReady( ) {
			interstitialWrapper.notifyInterstitialLoaded( true );
		}

		/**
		 * invoked when there is no Interstitial Ad available after calling load function.
		 */
		@Override
		public void onInterstitialAdLoadFailed( IronSourceError error ) {
			// A failed load is reported as the same loaded event with false, so callers get one
			// answer for either outcome.
			interstitialWrapper.notifyInterstitialLoaded( false );
		}

		/**
		 * Invoked when the Interstitial Ad Unit has opened. This is the impression indication.
		 */
		@Override
		public void onInterstitialAdOpened( ) {
		}

		/*
		 * Invoked when end user clicked on the interstitial ad.
		 */
		@Override
		public void onInterstitialAdClicked( ) {
			interstitialWrapper.notifyClicked( );
		}

		/**
		 * Invoked when the ad is closed and the user is about to return to the application.
		 */
		@Override
		public void onInterstitialAdClosed( ) {
			interstitialWrapper.notifyInterstitialClosed( );
		}

		/**
		 * Invoked when the interstitial ad was shown successfully.
		 */
		@Override
		public void onInterstitialAdShowSucceeded( ) {
		}

		@Override
		public void onInterstitialAdShowFailed( IronSourceError error ) {
			// A show that fails is reported as a close, so the caller's interstitial flow still
			// ends.
			interstitialWrapper.notifyInterstitialClosed( );
		}
	};

	@Override
	protected void init( Bundle parameters ) {
		mUserId = parameters.getString( "userId" );
		mAppKey = parameters.getString( "appKey" );

		// Both listeners are registered before IronSource.init, so SDK events from initialisation
		// onward reach the wrappers.
		IronSource.setRewardedVideoListener( mRewardedVideoListener );
		IronSource.setInterstitialListener( mInterstitialListener );
		IronSource.setUserId( mUserId );

		IronSource.init( TPNEnvironment.getActivity( ), mAppKey , IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO );
		IronSource.init( TPNEnvironment.getActivity( ), mAppKey );
		// Runs the SDK's integration check for the current activity.
		IntegrationHelper.validateIntegration( TPNEnvironment.getActivity( ) );
	}

	@Override
	public void onPause( ) {
		super.onPause( );
		// The base class handles the pause first, then the SDK is told which activity paused.
		IronSource.onPause( TPNEnvironment.getActivity( ) );
	}

	@Override
	public void onResume( ) {
		super.onResume( );
		IronSource.onResume( TPNEnvironment.getActivity( ) );
	}

	@Override
	public void cacheInterstitial( String pid ) {
		// The placement id is ignored. The result arrives later through onInterstitialAdReady or
		// onInterstitialAdLoadFailed.
		IronSource.loadInterstitial( );
	}

	@Override
	public boolean hasInterstitialReady( String pid ) {
		Log.d( "TPSupersonic", "hasInterstitialReady" );
		return IronSource.isInterstitialReady( );
	}

	@Override
	public void showInterstitial( String pid ) {
		// When nothing is ready, the call does nothing and sends no notification to the wrapper.
		if( hasInterstitialReady( pid ) ) {
			Log.d( "TPSupersonic", "showInterstitial" );
			IronSource.showInterstitial( );
		}
	}

	@Override
	public void cacheIncentivizedInterstitial( ) {
	}

	@Override
	public boolean hasIncentivizedInterstitialReady( ) {
		Log.d( "TPSupersonic", "hasIncentivizedInterstitialReady" );
		return IronSource.isRewardedVideoAvailable( );
	}

	@Override
	public void showIncentivizedInterstitial( ) {
		if( hasIncentivizedInterstitialReady( ) ) {
			Log.d( "TPSupersonic", "showIncentivizedInterstitial" );
			// Cleared before showing, so a reward from an earlier video cannot carry over into
			// this one.
			hasReward = false;
			IronSource.showRewardedVideo( );
		}
	}
}
