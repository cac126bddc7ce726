/*
 * Stand-in for the Socialize SDK's com.socialize.ShareUtils (a social and sign-in service no registry
 * serves). Own code written from this app's callers: a dialog to pick networks and share an entity.
 * Unless the listener's onContinue does the sharing itself, the share is kept in the in-memory service
 * and the chosen networks count as signed in from then on (nothing leaves this machine).
 */
package com.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.socialize.api.action.share.SocialNetworkDialogListener;
import com.socialize.entity.Entity;
import com.socialize.entity.Share;
import com.socialize.networks.SocialNetwork;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

	public static void showShareDialog(Activity activity, final Entity entity,
			final SocialNetworkDialogListener listener) {
		final SocializeService service = SocializeService.forContext(activity);
		final SocialNetwork[] networks = SocialNetwork.values();
		String[] names = new String[networks.length];
		final boolean[] chosen = new boolean[networks.length];
		for (int i = 0; i < networks.length; i++) {
			names[i] = networks[i].name().charAt(0) + networks[i].name().substring(1).toLowerCase();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Share")
				.setMultiChoiceItems(names, chosen, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						chosen[which] = isChecked;
					}
				}).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<SocialNetwork> picked = new ArrayList<SocialNetwork>();
						for (int i = 0; i < networks.length; i++) {
							if (chosen[i]) {
								picked.add(networks[i]);
							}
						}
						SocialNetwork[] to = picked.toArray(new SocialNetwork[0]);
						if (listener != null && listener.onContinue((Dialog) dialog, false, to)) {
							return;
						}
						for (SocialNetwork network : to) {
							service.signIn(network);
						}
						Share share = service.share(entity, to);
						dialog.dismiss();
						if (listener != null) {
							listener.onCreate(share);
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onCancel((Dialog) dialog);
						}
					}
				});
		builder.show();
	}
}
