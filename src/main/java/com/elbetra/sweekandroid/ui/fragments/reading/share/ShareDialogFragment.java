/*
 * Shows a dialog that lists the installed apps a story can be shared through. onCreate starts the
 * spice manager, reads the Story from the arguments and registers on the default EventBus.
 * onCreateView binds the views, sets the title and queries the apps. The apps that match a
 * preferred package list, plus a copy-to-clipboard entry, are sorted and handed to a
 * ShareViaAdapter in a three-column grid, together with the story and the spice manager. A
 * DismissDialogEvent from the bus closes the dialog. Teardown is split: onDestroyView unregisters
 * and unbinds, and onDestroy stops the spice manager.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.share;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.octo.android.robospice.SpiceManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.network.service.RetrofitSpiceService;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.ui.fragments.reading.SharingApp;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.share.ShareViaAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareDialogFragment extends DialogFragment
{
	/**
	 * Package of the stock messaging app in the default sharing set; on KitKat and later it is
	 * swapped for the user's default SMS app.
	 */
	private static final String MESSAGES_PHONE = "com.google.android.apps.messaging";
	/**
	 * Position value given to that replacement SMS app, so that it sorts into the place meant for
	 * messaging.
	 */
	private static final int MESSAGES_PHONE_POS = 6;

	private Story story;
	private List<SharingApp> apps;
	/**
	 * Started in onCreate, passed to the adapter for its requests, and told to stop in onDestroy.
	 */
	private SpiceManager spiceManager = new SpiceManager(RetrofitSpiceService.class);

	@Bind(R.id.apps_grid_view)
	RecyclerView appsRecyclerView;

	@Bind(R.id.share_title)
	TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		spiceManager.start(getContext());
		if (getArguments() != null && getArguments().containsKey(StoryManager.STORY_KEY))
		{
			story = (Story) getArguments().getSerializable(StoryManager.STORY_KEY);
		}
		EventBus.getDefault().register(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public void onResume()
	{
		// Sizes the dialog window to its content each time the fragment resumes.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setAttributes(params);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.share_dialog_layout, container, false);
		ButterKnife.bind(this, fragmentView);
		// story is only set in onCreate from the arguments, so the fragment needs a Story under
		// STORY_KEY before it is shown.
		titleTextView.setText(String.format(getString(R.string.share_story_via), story.getTitle()));
		getDialog().setCanceledOnTouchOutside(true);
		// requestFeature has to come before the window's content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getSharingApps();
		return fragmentView;
	}

	public void onEvent(DismissDialogEvent dismissDialogEvent)
	{
		if (getDialog() != null)
		{
			getDialog().dismiss();
		}
	}

	private void getSharingApps()
	{
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("*/*");
		HashMap<String, Integer> requiredPackages = AppUtils.getDefaultSharingPackageNames();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Replace the stock messaging app with the user's default SMS app, keeping its position
			String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getContext());
			if (defaultSmsPackageName != null)
			{
				requiredPackages.remove(MESSAGES_PHONE);
				requiredPackages.put(defaultSmsPackageName, MESSAGES_PHONE_POS);
			}
		}
		// Any activity that accepts ACTION_SEND with any MIME type is a candidate; only packages
		// that are keys of requiredPackages are kept.
		List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
		HashMap<String, SharingApp> resInfosFinal = new HashMap<>();
		for (ResolveInfo resolveInfo : resInfos)
		{
			String pkg = resolveInfo.activityInfo.packageName;
			for (String packageName : requiredPackages.keySet())
			{
				if (packageName.equals(pkg))
				{
					// Keyed by package, so a package with several share activities gives one
					// entry, and the last one found wins.
					resInfosFinal.put(pkg, new SharingApp(requiredPackages.get(packageName), resolveInfo));
				}
			}
		}
		// If no wanted app is installed, apps stays null and no adapter is set, so even the
		// clipboard entry does not appear.
		if (!resInfosFinal.isEmpty())
		{
			apps = new ArrayList<>(resInfosFinal.values());
			apps.add(new SharingApp(SharingApp.COPY_TO_CLIPBOARD_ACTION, null));
			// Collections.sort uses SharingApp's natural ordering, so the grid order comes from
			// that class and not from the order in which the apps were found.
			Collections.sort(apps);
			setupAdapter();
		}
	}

	private void setupAdapter()
	{
		appsRecyclerView.setHasFixedSize(true);

		GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
		// Three columns; the span count of 1 given to the constructor is replaced right away.
		mLayoutManager.setSpanCount(3);
		appsRecyclerView.setLayoutManager(mLayoutManager);
		ShareViaAdapter shareViaAdapter = new ShareViaAdapter(getContext(), apps, story, spiceManager);
		appsRecyclerView.setAdapter(shareViaAdapter);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		ButterKnife.unbind(this);
	}

	@Override
	public void onDestroy()
	{
		spiceManager.shouldStop();
		super.onDestroy();
	}
}
