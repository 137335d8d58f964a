/*
 * Exposes a Lua module whose functions forward to a FirebaseAuthenticator and a GoogleAuthHelper
 * held in two fields. invoke builds one NamedJavaFunction per operation and registers them under
 * the module name passed as the first Lua argument. init must run first, because it is the only
 * place those fields are set and every other function dereferences them. Most functions take a Lua
 * callback as a proxy and return no values, so their results arrive later through that callback;
 * the two id getters and isAnonymous answer directly on the stack instead.
 */
package plugin.firebase_auth;

import android.os.Bundle;

import br.com.draderex.tpnlibrary.LuaTools;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaValueProxy;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import org.love2d.android.GameActivity;

public class LuaLoader implements JavaFunction {
	private class initFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Reads the options table at argument 1 through LuaTools.checkBundle; both keys read
			// below are optional and default to false.
			Bundle options = LuaTools.checkBundle(luaState, 1);
			// Only the first init creates the helpers; later calls keep the existing objects, so
			// any options passed to them have no effect.
			if (auth == null) {
				auth = new FirebaseAuthenticator(options.getBoolean("useDevAuthServer", false));
				GameActivity activity = TPNEnvironment.getActivity();
				googleAuth = new GoogleAuthHelper(options.getBoolean("keepGoogleEmail", false), activity);
			}
			return 0;
		}
	}

	private class loginWithInstallationFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "loginWithInstallation";
		}

		@Override
		public int invoke(LuaState luaState) {
			// The callback is kept as a proxy so the authenticator can call it after this function
			// has already returned zero results to Lua.
			LuaValueProxy callback = luaState.getProxy(1);
			auth.loginAnonymously(callback);
			return 0;
		}
	}

	private class loginWithFacebookFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "loginWithFacebook";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Arguments are the access token and then the callback; checkString raises a Lua error
			// when the token is missing.
			String facebookAccessToken = luaState.checkString(1);
			LuaValueProxy callback = luaState.getProxy(2);
			auth.loginWithFacebook(facebookAccessToken, callback);
			return 0;
		}
	}

	private class loginWithGoogleFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "loginWithGoogle";
		}

		@Override
		public int invoke(LuaState luaState) {
			LuaValueProxy callback = luaState.getProxy(1);
			// Google login and Google linking share signIn; the final false selects a plain login,
			// whereas linkWithGoogle passes true with the same activity and authenticator.
			googleAuth.signIn(callback, TPNEnvironment.getActivity(), auth, false);
			return 0;
		}
	}

	private class loginWithEmailAndPasswordFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "loginWithEmailAndPassword";
		}

		@Override
		public int invoke(LuaState luaState) {
			String email = luaState.checkString(1);
			String password = luaState.checkString(2);
			// Arguments are email, password and callback in that order; checkString raises a Lua
			// error if either of the first two is missing.
			LuaValueProxy callback = luaState.getProxy(3);
			auth.loginWithEmailAndPassword(email, password, callback);
			return 0;
		}
	}

	private class linkWithFacebookFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "linkWithFacebook";
		}

		@Override
		public int invoke(LuaState luaState) {
			String facebookAccessToken = luaState.checkString(1);
			LuaValueProxy callback = luaState.getProxy(2);
			auth.linkWithFacebook(facebookAccessToken, callback);
			return 0;
		}
	}

	private class linkWithGoogleFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "linkWithGoogle";
		}

		@Override
		public int invoke(LuaState luaState) {
			LuaValueProxy callback = luaState.getProxy(1);
			googleAuth.signIn(callback, TPNEnvironment.getActivity(), auth, true);
			return 0;
		}
	}

	private class linkWithEmailAndPasswordFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "linkWithEmailAndPassword";
		}

		@Override
		public int invoke(LuaState luaState) {
			String email = luaState.checkString(1);
			String password = luaState.checkString(2);
			LuaValueProxy callback = luaState.getProxy(3);
			auth.linkWithEmailAndPassword(email, password, callback);
			return 0;
		}
	}

	private class loginToGameServerFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "loginToGameServer";
		}

		@Override
		public int invoke(LuaState luaState) {
			String jwtToken = luaState.checkString(1);
			LuaValueProxy callback = luaState.getProxy(2);
			// The token string from argument 1 is passed unchanged to the authenticator, and the
			// outcome is reported through the callback at argument 2.
			auth.loginToGameServer(jwtToken, callback);
			return 0;
		}
	}

	private class getCrossAppUserIdFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getCrossAppUserId";
		}

		@Override
		public int invoke(LuaState luaState) {
			// A null id is pushed as Lua nil rather than a string, so exactly one value is
			// returned either way.
			String crossAppUserId = auth.getCrossAppUserId();
			if (crossAppUserId == null) {
				luaState.pushNil();
			} else {
				luaState.pushString(crossAppUserId);
			}
			return 1;
		}
	}

	private class getGameUserIdFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getGameUserId";
		}

		@Override
		public int invoke(LuaState luaState) {
			String gameUserId = auth.getGameUserId();
			if (gameUserId == null) {
				luaState.pushNil();
			} else {
				luaState.pushString(gameUserId);
			}
			return 1;
		}
	}

	private class getCrossAppUserIdTokenFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getCrossAppUserIdToken";
		}

		@Override
		public int invoke(LuaState luaState) {
			LuaValueProxy callback = luaState.getProxy(1);
			// Unlike the plain id getters, the token is not returned on the stack but delivered
			// later through the callback.
			auth.getCrossAppUserIdToken(callback);
			return 0;
		}
	}

	private class getGameUserIdTokenFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getGameUserIdToken";
		}

		@Override
		public int invoke(LuaState luaState) {
			LuaValueProxy callback = luaState.getProxy(1);
			auth.getGameUserIdToken(callback);
			return 0;
		}
	}

	private class logoutFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "logout";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Firebase sign-out always runs; the Google session is signed out only when the helper
			// reports that it is connected.
			auth.signOut();
			if (googleAuth.isConnected()) {
				googleAuth.signOut();
			}
			return 0;
		}
	}

	private class isAnonymousFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "isAnonymous";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Pushes exactly one boolean, matching the count returned below.
			luaState.pushBoolean(auth.isAnonymous());
			return 1;
		}
	}

	/**
	 * Both fields stay null until init runs; every function object created in invoke reaches them
	 * because the functions are inner classes of this loader.
	 */
	private FirebaseAuthenticator auth;
	private GoogleAuthHelper googleAuth;

	@SuppressWarnings("unused")
	private ArrayList<Runnable> runAfterInitList = new ArrayList<>();

	@Override
	public int invoke(LuaState L) {
		// Each entry's getName becomes a key in the module table, so a new Lua function must be
		// added to this array to be callable.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new initFunction(),
				new loginWithInstallationFunction(),
				new loginWithFacebookFunction(),
				new loginWithGoogleFunction(),
				new loginWithEmailAndPasswordFunction(),
				new linkWithFacebookFunction(),
				new linkWithGoogleFunction(),
				new linkWithEmailAndPasswordFunction(),
				new loginToGameServerFunction(),
				new getCrossAppUserIdFunction(),
				new getGameUserIdFunction(),
				new getCrossAppUserIdTokenFunction(),
				new getGameUserIdTokenFunction(),
				new logoutFunction(),
				new isAnonymousFunction()
		};

		// The module name is taken from argument 1, the value passed to the loader when the module
		// is required.
		String libName = L.toString( 1 );
		L.register( libName, luaFunctions );

		// register leaves the module table on the stack, and returning 1 hands that table back to
		// Lua.
		return 1;
	}
}
