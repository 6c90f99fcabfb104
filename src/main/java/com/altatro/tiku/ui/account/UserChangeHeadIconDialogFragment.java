/*
 * Shows a title-less dialog with four buttons: camera, photo library, sign out and nickname. Each
 * button reports its CHOICE_ constant to an optional listener and then dismisses the dialog.
 */
package com.altatro.tiku.ui.account;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.altatro.tiku.R;

public class UserChangeHeadIconDialogFragment extends DialogFragment {

	/**
	 * Receives one of the CHOICE_ constants below, once per button click.
	 */
	public static interface OnIconSelectedListener {
		void onIconSelected(int choice);
	}

	/**
	 * Held only in this field. An instance whose setter was never called has no listener, so
	 * clicks just run dismiss().
	 */
	private OnIconSelectedListener iconSelectedListener;

	/**
	 * Values passed to onIconSelected, one for each button in the layout.
	 */
	public static final int CHOICE_CAMERA = 0;
	public static final int CHOICE_LIBRARY = 1;
	public static final int CHOICE_SIGN_OUT = 2;
	public static final int CHOICE_NICKNAME = 3;

	public static UserChangeHeadIconDialogFragment createInstance() {
		return new UserChangeHeadIconDialogFragment();
	}

	public void setOnIconSelectedListener(OnIconSelectedListener listener) {
		this.iconSelectedListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestFeature has to run before the dialog's content is set, so it is called here
		// before the layout is inflated and returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_change_user_icon, container, false);

		View buttonCamera = view.findViewById(R.id.bt_camera);
		buttonCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional; dismiss() runs after it whether or not one is set.
				if (iconSelectedListener != null) {
					iconSelectedListener.onIconSelected(CHOICE_CAMERA);
				}
				UserChangeHeadIconDialogFragment.this.dismiss();
			}
		});
		View buttonLibrary = view.findViewById(R.id.bt_lib);
		buttonLibrary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iconSelectedListener != null) {
					iconSelectedListener.onIconSelected(CHOICE_LIBRARY);
				}
				UserChangeHeadIconDialogFragment.this.dismiss();
			}
		});
		View buttonSignOut = view.findViewById(R.id.bt_sign_out);
		buttonSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iconSelectedListener != null) {
					iconSelectedListener.onIconSelected(CHOICE_SIGN_OUT);
				}
				UserChangeHeadIconDialogFragment.this.dismiss();
			}
		});
		
		View buttonNickName = view.findViewById(R.id.bt_nickname);
		buttonNickName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (iconSelectedListener != null) {
					iconSelectedListener.onIconSelected(CHOICE_NICKNAME);
				}
				UserChangeHeadIconDialogFragment.this.dismiss();				
			}
		});
		
		return view;
	}
}
