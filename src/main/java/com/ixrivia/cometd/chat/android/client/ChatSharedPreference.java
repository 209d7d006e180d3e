/*
 * Reads the connection settings (host, port, CometD URI, user name, password, public channel) from
 * the app's default shared preferences into a ConnectionHost, and writes a ConnectionHost back.
 * Any key that is not stored falls back to a string-resource default. Both the key names and the
 * defaults are read from resources again on each load. The constructor loads once;
 * refreshPreferences reloads, and updatePreferences commits a host and makes it current without
 * reloading.
 */
package com.ixrivia.cometd.chat.android.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrivia.cometd.chat.android.client.message.ConnectionHost;
import com.ixrivia.cometdchat.R;

public class ChatSharedPreference {

	public static final String CLASSTAG = "ChatSharedPreference";

	/** Context */
	private Context mContext;

	private SharedPreferences mSharedPrefs;

	/**
	 * ChatBayeuxClient passes itself here, and its handler only logs the changed key.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mListener;

	/** Current connection host */
	private ConnectionHost mConnectionHost;

	// Preference change strings
	private String hostPrefKey;
	/**
	 * These key fields are set by loadPreferences. The constructor always runs it, so
	 * updatePreferences and the getters find them filled.
	 */
	private String portPrefKey;
	private String cometdUriPrefKey;
	private String userNamePrefKey;
	private String passwordPrefKey;
	private String publicChannelPrefKey;

	/**
	 * ChatSharedPreference
	 *
	 * @param context
	 * @param listener
	 */
	public ChatSharedPreference(Context context,
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		super();
		this.mContext = context;
		this.mListener = listener;
		// Loading in the constructor means mSharedPrefs and the keys exist before any other method
		// is called.
		this.mConnectionHost = this.loadPreferences();
	}

	/**
	 * Loads all Preferences.
	 */
	private ConnectionHost loadPreferences() {

		String hostDefault;
		String portDefault;
		String cometdUriDefault;
		String userNameDefault;
		String passwordDefault;
		String publicChannelDefault;

		/** load text from config properties */
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// This runs on every load, so refreshPreferences registers the listener again.
		mSharedPrefs.registerOnSharedPreferenceChangeListener(mListener);

		hostDefault = mContext.getText(R.string.pref_host_default).toString();
		portDefault = mContext.getText(R.string.pref_port_default).toString();
		cometdUriDefault = mContext.getText(R.string.pref_cometd_uri_default)
				.toString();
		userNameDefault = mContext.getText(R.string.pref_username_default)
				.toString();
		passwordDefault = mContext.getText(R.string.pref_password_default)
				.toString();
		publicChannelDefault = mContext
				.getText(R.string.pref_public_channel_default).toString();

		// Stored values are found only under these resource-defined key names.
		hostPrefKey = mContext.getText(R.string.pref_host).toString();
		portPrefKey = mContext.getText(R.string.pref_port_key).toString();
		cometdUriPrefKey = mContext.getText(R.string.pref_cometd_uri_key).toString();
		userNamePrefKey = mContext.getText(R.string.pref_username_key)
				.toString();
		passwordPrefKey = mContext.getText(R.string.pref_password_key)
				.toString();
		publicChannelPrefKey = mContext.getText(
				R.string.pref_public_channel_key)
				.toString();

		ConnectionHost connectionHost = new ConnectionHost();

		// getString returns the default when the key is absent, so on a fresh install every field
		// comes from the resource defaults.
		connectionHost.setHost(mSharedPrefs.getString(this.hostPrefKey,
				hostDefault));
		connectionHost.setPort(mSharedPrefs.getString(this.portPrefKey,
				portDefault));

		connectionHost.setCometdUri(mSharedPrefs.getString(
				this.cometdUriPrefKey, cometdUriDefault));
		

		connectionHost
				.setUserName(mSharedPrefs.getString(this.userNamePrefKey,
						userNameDefault));
		connectionHost
				.setPassword(mSharedPrefs.getString(this.passwordPrefKey,
						passwordDefault));

		connectionHost.setPublicChannel(mSharedPrefs.getString(
				this.publicChannelPrefKey, publicChannelDefault));


		return connectionHost;

	}// loadPreferences

	/**
	 * refreshPreferences
	 */
	public void refreshPreferences() {
		// The cached host is replaced with a new object, so a ConnectionHost taken earlier from
		// getmConnectionHost keeps the old values.
		this.mConnectionHost = this.loadPreferences();

	}// refreshPreferences

	public ConnectionHost getmConnectionHost() {
		return mConnectionHost;
	}

	public void updatePreferences(ConnectionHost connectionHost) {
		// Every field is written. A null getter value makes putString remove that key, and the
		// next load falls back to its default.
		SharedPreferences.Editor editor = this.mSharedPrefs.edit();
		editor.putString(this.hostPrefKey, connectionHost.getHost());
		editor.putString(this.portPrefKey, connectionHost.getPort());
		editor.putString(this.cometdUriPrefKey,
				connectionHost.getCometdUri());
		editor.putString(this.userNamePrefKey, connectionHost.getUserName());
		editor.putString(this.passwordPrefKey, connectionHost.getPassword());
		editor.putString(this.publicChannelPrefKey,
				connectionHost.getPublicChannel());
		// commit writes synchronously, and registered listeners are called for each key whose
		// value changed.
		editor.commit();
		// The passed object itself becomes current without a reload, so later changes to it show
		// through getmConnectionHost.
		this.mConnectionHost = connectionHost;
	}

	public String getHostPrefKey() {
		return hostPrefKey;
	}

	public String getPortPrefKey() {
		return portPrefKey;
	}

	public String getCometdUriPrefKey() {
		return cometdUriPrefKey;
	}

	public String getUserNamePrefKey() {
		return userNamePrefKey;
	}

	public String getPasswordPrefKey() {
		return passwordPrefKey;
	}

	public String getPublicChannelPrefKey() {
		return publicChannelPrefKey;
	}

}// ChatSharedPreference
