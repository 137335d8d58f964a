/*
 * Registers a Lua module of device helpers: model, API level, language, total memory, advertising
 * and instance IDs, an installed-package check, a share chooser, and saving image bytes to the
 * gallery. The getters push their values and return the count, and three of them push nothing when
 * the value is unavailable. saveToGallery may finish later. On API 23 and up without write
 * permission, it registers a WriteStorageListener with the runtime and requests the permission.
 * The listener performs the save and unregisters itself when the matching result arrives. Save
 * outcomes reach Lua through LuaTools.dispatchInvokeCallbackTask.
 */
package plugin.nativemisc;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import br.com.draderex.tpnlibrary.JF;
import br.com.draderex.tpnlibrary.LuaTools;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNPermissionListener;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.LuaValueProxy;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.love2d.android.GameActivity;

public class LuaLoader implements JavaFunction {

	/**
	 * Inserts a new MediaStore image row with the current time and a PNG type, then writes the
	 * bytes into the URI the resolver returns. The callback gets true after the stream closes, or
	 * false with a message naming the URI.
	 */
	private void commitSaveToGallery(byte[] bytes, LuaValueProxy callback) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_TAKEN,System.currentTimeMillis());
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE,"image/png");
		ContentResolver resolver = TPNEnvironment.getActivity().getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		try {

			assert uri != null;
			OutputStream out = resolver.openOutputStream(uri);

			assert out != null;
			try {
				out.write(bytes);
			} finally {
				// Closed in finally so the stream is released even if write throws; the
				// IOException still reaches the catch below.
				out.close();
			}
			LuaTools.dispatchInvokeCallbackTask(callback, true);
		} catch (FileNotFoundException e) {
			LuaTools.dispatchInvokeCallbackTask(callback, false, "Unable to open output file '" + uri + "': " + e);
		} catch (IOException e) {
			LuaTools.dispatchInvokeCallbackTask(callback, false, "Unable to write output file '" + uri + "': " + e);
		}
	}

	/**
	 * Returns null when any of the four caught exceptions occurs, which getAdvertisingId treats as
	 * no value.
	 */
	private AdvertisingIdClient.Info getAdvertisingIdClientInfo() {
		AdvertisingIdClient.Info adInfo = null;

		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(TPNEnvironment.getActivity().getApplicationContext());
		}
		catch (IllegalStateException e) { }
		catch (IOException e) { }
		catch (GooglePlayServicesRepairableException e) { }
		catch (GooglePlayServicesNotAvailableException e) { }

		return adInfo;
	}

	private String getAndroidModel() {
		return Build.MODEL;
	}

	private int getAndroidApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public int invoke(LuaState L) {
		// checkString raises a Lua error if the module name is missing or is not a string.
		String libName = L.checkString(1);
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new JF("getDeviceModel", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					L.pushString(getAndroidModel());
					return 1;
				}
			}),
			new JF("getAndroidApiLevel", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					L.pushInteger(getAndroidApiLevel());
					return 1;
				}
			}),
			new JF("saveToGallery", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return saveToGallery(L);
				}
			}),
			new JF("getDeviceLanguage", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return getDeviceLanguage(L);
				}
			}),
			new JF("getAdvertisingId", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return getAdvertisingId(L);
				}
			}),
			new JF("getDeviceId", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return getDeviceId(L);
				}
			}),
			new JF("showActivityPopup", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return showActivityPopup(L);
				}
			}),
			new JF("hasAppInstalled", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return hasAppInstalled(L);
				}
			}),
			new JF("getDeviceMemoryTotal", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return getDeviceMemoryTotal(L);
				}
			})
		};

		L.register(libName, luaFunctions);

		return 1;
	}

	/**
	 * Returns zero values when no info is available. Otherwise it returns one value: the ID
	 * string, or nil when the user has limited ad tracking.
	 */
	private int getAdvertisingId(LuaState L) {
		int numReturnValues = 0;
		AdvertisingIdClient.Info adInfo = getAdvertisingIdClientInfo();

		if (adInfo != null) {
			boolean isLatEnabled = adInfo.isLimitAdTrackingEnabled();

			if (isLatEnabled == false) {
				L.pushString(adInfo.getId());
			} else {
				L.pushNil();
			}

			numReturnValues++;
		}

		return numReturnValues;
	}

	/**
	 * Returns nothing if the instance or its ID is null; otherwise it returns the ID as one
	 * string.
	 */
	private int getDeviceId(LuaState L) {
		int numReturnValues = 0;
		InstanceID instanceID = InstanceID.getInstance(TPNEnvironment.getActivity().getApplicationContext());

		if(instanceID == null)
			return numReturnValues;

		String token = instanceID.getId();

		if(token == null)
			return numReturnValues;

		L.pushString(token);
		numReturnValues++;

		return numReturnValues;
	}

	private int saveToGallery(LuaState L) {
		byte[] byteArray = L.checkBytes(1);
		LuaValueProxy callback = null;

		// If given, validate functional argument.
		if (L.isNoneOrNil(2) == false) {
			// A nil or missing second argument leaves callback null; any other value has to be a
			// function.
			L.checkType(2, LuaType.FUNCTION);
			callback = L.getProxy(2);
		}

		// Runtime permission checks exist only from API 23 (M); older versions save directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			GameActivity activity = TPNEnvironment.getActivity();
			int permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if(permission == PackageManager.PERMISSION_GRANTED) {
				commitSaveToGallery(byteArray,callback);
			} else {
				WriteStorageListener writeStorageListener = new WriteStorageListener(byteArray, callback);

				// The runtime hands back a request code for this listener; storing it lets the
				// listener ignore results that belong to other requests.
				int requestID = TPNEnvironment.registerPermissionListeners(writeStorageListener);
				writeStorageListener.setWritePermissionCode(requestID);
				activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestID);
			}
		} else {
			commitSaveToGallery(byteArray,callback);
		}

		// Returns no values even when the save completes synchronously; the outcome goes to the
		// callback.
		return 0;
	}

	/**
	 * Holds the pending bytes and callback until the permission result arrives.
	 */
	private class WriteStorageListener implements TPNPermissionListener {
		private byte[] bytes;
		private LuaValueProxy callback;
		private int writePermissionCode;

		WriteStorageListener(byte[] bytes, LuaValueProxy callback) {
			this.bytes = bytes;
			this.callback = callback;
		}

		private void setWritePermissionCode(int writePermissionCode) {
			this.writePermissionCode = writePermissionCode;
		}

		@Override
		public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
			// Walks permissions and grantResults in parallel by index i. For example, permissions
			// [WRITE_EXTERNAL_STORAGE] with grantResults [PERMISSION_GRANTED] saves the image,
			// while any other grant value reports "Permission denied." to the callback.
			if(requestCode == writePermissionCode) {
				int i = 0;
				for(String perm : permissions) {
					if(perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							commitSaveToGallery(bytes,callback);
						} else {
							LuaTools.dispatchInvokeCallbackTask(callback, false, "Permission denied.");
						}
					}
					i++;
				}
				// Unregisters only for its own request code, after that result has been handled.
				TPNEnvironment.unregisterPermissionListeners(this);
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read stops returning a positive count; try-with-resources
	 * closes both streams.
	 */
	private void copyFile(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst)) {
			int length;
			byte[] buf = new byte[1024];

			while ((length = in.read(buf)) > 0) {
				out.write(buf, 0, length);
			}
		}
	}

	/**
	 * Reads a table argument as a Bundle: message becomes the subject, url becomes the text, and
	 * imagePath, if present, becomes a PNG attachment; without an image the type is plain text.
	 */
	public int showActivityPopup(LuaState L) {
		Bundle b = LuaTools.checkBundle(L,1);
		Intent intent = new Intent(Intent.ACTION_SEND);

		String message = b.getString("message");
		if(message != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, message);
		}

		String url = b.getString("url");
		if(url != null) {
			intent.putExtra(Intent.EXTRA_TEXT, url);
		}

		String imagePath = b.getString("imagePath");
		if(imagePath != null) {
			try {
				// The image is copied into the cache under a fixed name, so each share overwrites
				// the previous copy. The copy is then exposed through the FileProvider authority
				// of the package name plus ".fileprovider", with read permission granted to the
				// receiving app.
				File sharedImage = new File(TPNEnvironment.getActivity().getCacheDir(), "sharedImage.png");
				File imgPath = new File(imagePath);
				this.copyFile(imgPath, sharedImage);

				Uri temp = FileProvider.getUriForFile(TPNEnvironment.getActivity(), TPNEnvironment.getActivity().getPackageName()+".fileprovider", sharedImage);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, temp);
				intent.setType("image/png");
			} catch (IOException e) {
				// A copy failure surfaces in Lua as a runtime error, and no chooser is shown.
				throw new LuaRuntimeException("Unable to execute copy file: " + e);
			}
		} else {
			intent.setType("text/plain");
		}

		TPNEnvironment.getActivity().startActivity(Intent.createChooser(intent,"Share"));

		return 1;
	}

	private int hasAppInstalled(LuaState L) {
		String packageURI = L.checkString(1);
		PackageManager pm = TPNEnvironment.getActivity().getPackageManager();
		try {
			// The lookup serves only as an existence test: a found package pushes true, and
			// NameNotFoundException pushes false.
			pm.getPackageInfo(packageURI, PackageManager.GET_ACTIVITIES);
			L.pushBoolean(true);
		} catch (PackageManager.NameNotFoundException e) {
			L.pushBoolean(false);
		}
		return 1;
	}

	private int getDeviceMemoryTotal(LuaState L) {
		int numReturnValues = 0;

		// totalMem is read only from API 16 (Jelly Bean) on; on older versions nothing is
		// returned. The byte count is pushed as a Lua number.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager activityManager = (ActivityManager) TPNEnvironment.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memInfo);

			L.pushNumber(memInfo.totalMem);
			numReturnValues++;
		}

		return numReturnValues;
	}

	// [Lua] nativemisc.getDeviceLanguage()
	public int getDeviceLanguage(LuaState L) {
		// Pushes the default locale's language code, for example "en" for an English locale.
		L.pushString(Locale.getDefault().getLanguage());
		return 1;
	}
}
